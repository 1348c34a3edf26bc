package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AdMob's InterstitialAd (Google Mobile Ads SDK, not served). The ad service is not
 * rebuilt: loadAd loads at once without network; show notes the ad in the device log (tag "AdMob")
 * and reports it opened and then closed, as if the user dismissed it. Callbacks arrive on the main
 * thread, as the SDK delivers them.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once; a new load is needed for the next show. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Log.i("AdMob", "Interstitial ad shown");
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
