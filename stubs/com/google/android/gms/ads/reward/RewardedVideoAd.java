package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for AdMob's RewardedVideoAd (Google Mobile Ads SDK, not served). The ad service is not
 * rebuilt: loadAd loads at once without network; show notes the video in the device log (tag
 * "AdMob") and plays it through to the end, so the listener hears opened, started, completed,
 * rewarded (one unit) and closed. Callbacks arrive on the main thread, as the SDK delivers them.
 */
public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null)
                listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A video shows once; a new load is needed for the next show. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Log.i("AdMob", "Rewarded video ad shown");
        handler.post(() -> {
            final RewardedVideoAdListener l = listener;
            if (l == null)
                return;
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewardedVideoCompleted();
            l.onRewarded(new RewardItem(1));
            l.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /** Drops the loaded video; the next show needs a new load. */
    public void destroy(Context context) {
        loaded = false;
    }
}
