/*
 * Connects the shared rewarded video ad from RewardedVideoListenerHub to the AdInstance model,
 * turning reward, open, close, load and load-failure events into event-handler calls. requestShow
 * counts pending shows and loads the ad if none is held. Each load displays one pending show, and
 * each close reloads the same ad object for the next one.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.mitarex.avesha.vcicore.ads.Ad;

class RewardedVideoAdapter extends AdBannerBase {
    private static final String TAG = "ced";
    private final RewardedVideoListenerHub listenerHub;
    private Optional<RewardedVideoAd> adHolder = Optional.empty();
    /**
     * Requests not yet displayed; raised only by requestShow and lowered only when showIfReady
     * calls show.
     */
    private int remainingShows;

    RewardedVideoAdapter(Context context,
                         @NonNull Ad ad,
                         @NonNull AdUnitIdResolver reporter,
                         @NonNull AdInstanceListener eventHandler,
                         RewardedVideoListenerHub listenerHub) {
        super(context, ad, reporter, eventHandler);

        this.listenerHub = listenerHub;
    }

    static void showAdFromHolder(RewardedVideoAdapter _this, RewardedVideoAd rewardedVideoAd) {
        _this.showIfReady(rewardedVideoAd);
    }

    /**
     * Does nothing unless there is both a pending request and a loaded ad, and leaves the load
     * callback to retry. For example, two requestShow calls before loading give 2, the first load
     * shows the ad and leaves 1, and the reload after the close shows it again and leaves 0.
     */
    private void showIfReady(RewardedVideoAd rewardedVideoAd) {
        if (remainingShows <= 0) {
            return;
        }

        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            remainingShows--;
        }
    }

    /**
     * Registers adListener with the hub, which hands back its shared ad, then loads that ad with
     * the unit id the reporter resolves for this Ad.
     */
    private void loadNewAd() {
        final RewardedVideoAd rewardedVideoAd = createAd();

        rewardedVideoAd.loadAd(getReporter().getAdUnitId(getAd()), buildRequest());

        adHolder = Optional.of(rewardedVideoAd);
    }

    /**
     * A field rather than a temporary because the hub keys its listeners weakly; this reference
     * keeps the registration alive as long as the adapter lives.
     */
    private final RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            getEventHandler().onReward(RewardedVideoAdapter.this, rewardItem.getAmount());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            getEventHandler().onAdClosed(RewardedVideoAdapter.this);

            // The close is reported first, then the same ad is loaded again; when no request is
            // pending, the new load only prepares the ad and nothing is shown.
            final ValueCallback<RewardedVideoAd> continuation = (adHolder) -> adHolder.loadAd(getReporter().getAdUnitId(getAd()), buildRequest());

            RewardedVideoAdapter.this.adHolder.ifPresent(continuation);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Drops the failed ad so the next requestShow starts a new load.
            RewardedVideoAdapter.this.adHolder = Optional.empty();
            getEventHandler().onAdError(RewardedVideoAdapter.this, AdErrorMapper.toAdErrorCode(i));
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            getEventHandler().onAdLoaded(RewardedVideoAdapter.this);

            RewardedVideoAdapter.this.adHolder.ifPresent((ValueCallback<RewardedVideoAd>) rewardedVideoAd ->
                    RewardedVideoAdapter.showAdFromHolder(RewardedVideoAdapter.this, rewardedVideoAd));
        }

        @Override
        public void onRewardedVideoAdOpened() {
            getEventHandler().onAdOpened(RewardedVideoAdapter.this);
        }

        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }
    };

    private RewardedVideoAd createAd() {
        return listenerHub.register(getContext(), adListener);
    }

    @Override
    public void onDestroy(@NonNull Context context) {
        super.onDestroy(context);

        // Unregistering also clears this adapter as the hub's exclusive listener if it holds that
        // role. The shared ad is destroyed only when no other adapter still uses it.
        if (listenerHub.unregister(adListener)) {
            adHolder.ifPresent((ValueCallback<RewardedVideoAd>) rewardedVideoAd -> rewardedVideoAd.destroy(getContext()));
        }
        adHolder = Optional.empty();
    }

    @Override
    public boolean isLoaded() {
        if (adHolder.isPresent()) {
            return adHolder.get().isLoaded();
        }

        return false;
    }

    @Override
    public void show() {
        // Only starts a load and does not raise remainingShows, so the ad appears on load only if
        // requestShow has left a pending count.
        loadNewAd();
    }

    @Override
    public void onPause(@NonNull Context context) {
        super.onPause(context);

        adHolder.ifPresent(((ValueCallback<RewardedVideoAd>) rewardedVideoAd -> rewardedVideoAd.pause(getContext())));
    }

    @Override
    public void onResume(@NonNull Context context) {
        super.onResume(context);

        adHolder.ifPresent(((ValueCallback<RewardedVideoAd>) rewardedVideoAd -> rewardedVideoAd.resume(getContext())));
    }

    void requestShow() {
        // Makes this adapter the hub's exclusive receiver until another adapter calls setListener
        // or this one unregisters.
        listenerHub.setListener(adListener);

        ++remainingShows;

        if (adHolder.isPresent()) {
            this.showIfReady(adHolder.get());
        } else {
            loadNewAd();
        }
    }
}
