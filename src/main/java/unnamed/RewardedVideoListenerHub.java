/*
 * Owns the one RewardedVideoAd obtained from MobileAds and acts as its listener, fanning each
 * event out to adapters. Listeners join through register, which creates the ad on first use, and
 * leave through unregister, which drops the ad once none remain. setListener picks one listener to
 * receive events alone.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

public final class RewardedVideoListenerHub implements RewardedVideoAdListener {
    private static final String TAG = "cdu";

    /**
     * A synchronized WeakHashMap used as a weak set: entries vanish once a listener is no longer
     * strongly referenced, and registering the same listener twice keeps one entry.
     */
    private final Map<RewardedVideoAdListener, Integer> listeners = Collections.synchronizedMap(new WeakHashMap<>());
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener listener;

    // A listener set via setListener takes precedence over all registered ones.
    private void dispatch(ValueCallback<RewardedVideoAdListener> listener) {
        if (this.listener != null) {
            listener.accept(this.listener);

            return;
        }

        // Iterates over a copy, so a listener that registers or unregisters during its callback
        // does not disturb this loop.
        for (RewardedVideoAdListener registeredListener : new HashSet<>(listeners.keySet())) {
            listener.accept(registeredListener);
        }
    }

    RewardedVideoAd register(@NonNull Context context, @NonNull RewardedVideoAdListener listener) {
        if (rewardedVideoAd == null) {
            // Created once and then reused, so every later register returns this same instance
            // until unregister drops it.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }

        listeners.put(listener, listener.hashCode());

        return rewardedVideoAd;
    }

    void setListener(@NonNull RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * True when the last listener left and the hub dropped the ad.
     */
    boolean unregister(@NonNull RewardedVideoAdListener listener) {
        listeners.remove(listener);

        if (this.listener == listener) {
            this.listener = null;
        }

        // Returns false while any listener remains or when no ad is held; detaching the hub from
        // the ad first stops further events from reaching it.
        if (listeners.isEmpty() && rewardedVideoAd != null) {
            rewardedVideoAd.setRewardedVideoAdListener(null);

            rewardedVideoAd = null;
            return true;
        }
        return false;
    }

    /**
     * Each callback below forwards its event, with any argument, through dispatch.
     */
    @Override
    public void onRewarded(final RewardItem rewardItem) {
        dispatch(listener -> listener.onRewarded(rewardItem));
    }

    @Override
    public void onRewardedVideoAdClosed() {
        dispatch(RewardedVideoAdListener::onRewardedVideoAdClosed);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(final int i) {
        dispatch(listener -> listener.onRewardedVideoAdFailedToLoad(i));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        dispatch(RewardedVideoAdListener::onRewardedVideoAdLeftApplication);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        dispatch(RewardedVideoAdListener::onRewardedVideoAdLoaded);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        dispatch(RewardedVideoAdListener::onRewardedVideoAdOpened);
    }

    @Override
    public void onRewardedVideoCompleted() {
        dispatch(RewardedVideoAdListener::onRewardedVideoCompleted);
    }

    @Override
    public void onRewardedVideoStarted() {
        dispatch(RewardedVideoAdListener::onRewardedVideoStarted);
    }
}
