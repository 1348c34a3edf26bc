/*
 * Wraps one show of an ad as an RxJava Observable. Subscribing asks the AdManager to show the ad
 * with this object as listener. A close emits the Ad and completes the stream, and an ad error
 * fails it with an AdException that names the ad and the code. The emitter is kept in a field
 * between subscribe and those callbacks.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Locale;

import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdErrorCode;
import org.mitarex.avesha.vcicore.ads.AdException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class AdLoadSingle extends AdInstanceListener.EmptyAdListener implements ObservableOnSubscribe<Ad> {
    private static final String TAG = "cew";
    private final Ad ad;
    private final Context context;
    private final AdManager loader;
    private ObservableEmitter<Ad> emitter;

    public AdLoadSingle(@NonNull Context context, @NonNull AdManager loader, @NonNull Ad ad) {
        this.context = context;
        this.loader = loader;
        this.ad = ad;
    }

    private AdException createAdException(Ad ad, AdErrorCode adErrorCode) {
        return new AdException(String.format(Locale.getDefault(), "Failed to load ad %s, errorCode = %s", ad, adErrorCode), adErrorCode);
    }

    @Override
    public void subscribe(ObservableEmitter<Ad> emitter) throws Exception {
        // No show is requested for a subscriber that has already disposed.
        if (!emitter.isDisposed()) {
            this.emitter = emitter;

            loader.showWithListener(context, ad, this);
        }

        // RxJava's create emitter also disposes itself after onError or onComplete, so this
        // cleanup runs on every end of the stream and any later callback finds a null emitter.
        emitter.setCancellable(() -> {
            loader.removeListener(ad);

            this.emitter = null;
        });
    }

    @Override
    public void onAdError(@NonNull AdInstance adInstance, @NonNull AdErrorCode adErrorCode) {
        super.onAdError(adInstance, adErrorCode);

        if (emitter != null) {
            emitter.onError(createAdException(ad, adErrorCode));
        }
    }

    @Override
    public void onAdClosed(@NonNull AdInstance adInstance) {
        if (emitter != null) {
            emitter.onNext(ad);
            emitter.onComplete();
        }
    }
}
