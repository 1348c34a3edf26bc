/*
 * Drives one AdMob interstitial for a single Ad and queues show requests until an ad is loaded.
 * requestShow counts a pending show and either shows at once or starts a load. onAdLoaded then
 * serves the queue, and onAdClosed reloads the same InterstitialAd for the next request. A load
 * failure drops the ad, so the next request builds a fresh one.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.mitarex.avesha.vcicore.ads.Ad;

final class InterstitialAdController extends AdBannerBase {
    private static final String TAG = "ccs";

    private Optional<InterstitialAd> loadedAd = Optional.empty();
    /**
     * Counts show requests not yet served; each show consumes one. Two requests before the first
     * load give 2: the load serves one, and the reload after closing serves the other.
     */
    private int pendingShows;

    private final AdListener adListener = new AdListener() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // Clicking and leaving the app both report the ad's per-click reward through onReward.
            getEventHandler().onReward(InterstitialAdController.this, getAd().getRewardPerClick());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            getEventHandler().onAdClosed(InterstitialAdController.this);
            // Reloads the same instance so that a later requestShow finds an ad ready.
            loadedAd.ifPresent(ad -> ad.loadAd(buildRequest()));
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Clearing the ad makes the next requestShow build a new one instead of waiting on the
            // failed instance.
            loadedAd = Optional.empty();
            getEventHandler().onAdError(InterstitialAdController.this, AdErrorMapper.toAdErrorCode(errorCode));
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            getEventHandler().onReward(InterstitialAdController.this, getAd().getRewardPerClick());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            getEventHandler().onAdLoaded(InterstitialAdController.this);
            // Serves a pending request as soon as loading finishes.
            loadedAd.ifPresent(ad -> showIfReady(ad));
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            getEventHandler().onAdOpened(InterstitialAdController.this);
        }

    };

    InterstitialAdController(Context context,
                             @NonNull Ad ad,
                             @NonNull AdUnitIdResolver configResolver,
                             @NonNull AdInstanceListener eventHandler) {
        super(context, ad, configResolver, eventHandler);
    }

    private InterstitialAd createInterstitialAd(AdListener adListener) {
        InterstitialAd interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getReporter().getAdUnitId(getAd()));
        interstitialAd.setAdListener(adListener);
        return interstitialAd;
    }

    private void showIfReady(InterstitialAd interstitialAd) {
        if (pendingShows > 0 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            pendingShows--;
        }
    }

    private void loadNewAd() {
        InterstitialAd interstitialAd = createInterstitialAd(adListener);
        interstitialAd.loadAd(buildRequest());
        loadedAd = Optional.of(interstitialAd);
    }

    @Override
    public void onDestroy(@NonNull Context context) {
        super.onDestroy(context);
        loadedAd = Optional.empty();
    }

    @Override
    public boolean isLoaded() {
        return loadedAd.isPresent() ? loadedAd.get().isLoaded() : false;
    }

    @Override
    public void show() {
        // Only starts a fresh load, which DefaultAdManager.loadAd uses to preload; the ad is
        // displayed through requestShow.
        loadNewAd();
    }

    void requestShow() {
        pendingShows++;
        // If an ad exists but is still loading, nothing is shown now and onAdLoaded serves the
        // request.
        if (this.loadedAd.isPresent()) {
            showIfReady(this.loadedAd.get());
        } else {
            loadNewAd();
        }
    }
}
