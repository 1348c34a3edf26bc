/*
 * Turns the decider's enabled stream into a stream of optional AdManager values: the manager while
 * ads are enabled, and empty otherwise.
 */
package unnamed;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

import dagger.Lazy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class EligibleAdHookSource implements AdHookSource {
    private final Observable<Boolean> eligibility;
    private final Lazy<AdManager> adManagerProvider;
    private final Lazy<AdHookAppEvents> appEventProvider;

    EligibleAdHookSource(AdDecider eligibility, Lazy<AdManager> adManagerProvider, Lazy<AdHookAppEvents> appEventProvider) {
        // Captures the decider's stream once at construction; the decider itself is not kept.
        this.eligibility = eligibility.observeEnabled();
        this.adManagerProvider = adManagerProvider;
        this.appEventProvider = appEventProvider;
    }

    @Override
    public Observable<Optional<AdManager>> observeAdManager() {
        // The subscription is made on the io scheduler, so the lazy manager may first be resolved
        // off the main thread; each Optional is still delivered on the main thread.
        return eligibility
                .flatMap(enabled -> Observable.just(enabled ? Optional.of(adManagerProvider.get()) : Optional.<AdManager>empty()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
