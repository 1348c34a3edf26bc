/*
 * Dagger factory that builds an EligibleAdHookSource on each get() call from a decider, an
 * AdManager provider and an AdHookAppEvents provider.
 */
package unnamed;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Creates a new EligibleAdHookSource per call. The decider is resolved immediately, while the
 * manager and app-events providers are wrapped by DoubleCheck.lazy and passed on unresolved.
 */
public final class EligibleAdHookSourceFactory implements Factory<EligibleAdHookSource> {
    private final Provider<AdDecider> eligibilityProvider;
    private final Provider<AdManager> adManagerProvider;
    private final Provider<AdHookAppEvents> appEventsProvider;

    public EligibleAdHookSourceFactory(Provider<AdDecider> eligibilityProvider,
                                       Provider<AdManager> adManagerProvider,
                                       Provider<AdHookAppEvents> appEventsProvider) {
        this.eligibilityProvider = eligibilityProvider;
        this.adManagerProvider = adManagerProvider;
        this.appEventsProvider = appEventsProvider;
    }

    public static EligibleAdHookSourceFactory create(Provider<AdDecider> eligibilityProvider,
                                                     Provider<AdManager> adManagerProvider,
                                                     Provider<AdHookAppEvents> appEventsProvider) {
        // Static shorthand for the constructor; no provider is resolved here.
        return new EligibleAdHookSourceFactory(eligibilityProvider, adManagerProvider, appEventsProvider);
    }

    public EligibleAdHookSource createEligibleAdHookSource() {
        // DoubleCheck.lazy caches per wrapper, so each source resolves its manager at most once,
        // but separate sources get separate wrappers. The decider is read now because the source
        // takes its enabled stream in its constructor.
        return new EligibleAdHookSource(
                eligibilityProvider.get(),
                DoubleCheck.lazy(adManagerProvider),
                DoubleCheck.lazy(appEventsProvider));
    }

    @Override public EligibleAdHookSource get() {
        return createEligibleAdHookSource();
    }
}
