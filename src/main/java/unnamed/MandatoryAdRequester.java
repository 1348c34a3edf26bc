/*
 * Asks the user for consent before a mandatory ad and stores the answer per ad in the reward
 * store. requestMandatoryAd emits the ad at once when consent was stored earlier. Otherwise it
 * shows a dialog that stores the choice and then emits the ad on OK or an AdException on cancel.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdException;
import org.mitarex.avesha.videocallid.R;

import dagger.Lazy;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class MandatoryAdRequester {

    private static final String TAG = "cdn";
    private final Lazy<AdRewardStore> viewCounterProvider;

    MandatoryAdRequester(Lazy<AdRewardStore> viewCounterProvider) {
        this.viewCounterProvider = viewCounterProvider;
    }

    private void recordConsent(Ad ad, boolean yes) {
        AdRewardStore viewCounter = viewCounterProvider.get();
        viewCounter.setAgreeShown(ad, yes);
    }

    private Observable<Ad> showMandatoryPrompt(Activity activity, Ad ad) {
        return Observable.create((ObservableOnSubscribe<Ad>) emitter -> {
            // The dialog is built only if the subscriber is still attached, and subscribeOn the
            // main thread keeps its creation on the UI thread, as Android requires.
            if (!emitter.isDisposed()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.msg_request_show_ad);
                builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    recordConsent(ad, true);
                    // Emits the ad without completing the stream.
                    emitter.onNext(ad);
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    recordConsent(ad, false);
                    emitter.onError(new AdException("User declined mandatory ad request"));
                });
                builder.create().show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private boolean isConsentGranted(Ad ad) {
        return viewCounterProvider.get().isAgreeShown(ad);
    }

    public Observable<Ad> requestMandatoryAd(@NonNull Activity activity, @NonNull Ad ad) {
        // defer reads the stored consent at subscription time, so each subscription sees the
        // current value rather than the value at call time.
        return Observable.defer(() -> Observable.just(isConsentGranted(ad)))
                .flatMap((agree) -> agree ? Observable.just(ad) : showMandatoryPrompt(activity, ad));
    }
}
