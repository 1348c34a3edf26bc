/*
 * Decides whether ads may be shown by combining a purchase-driven enabled stream, time-based
 * cooldowns and shown counts summed over every Ad value. The constructor builds one shared
 * eligibility stream that starts true and turns false when the purchase observable emits.
 * shouldShow and observeCanShow re-run their synchronous checks on each emission of that stream.
 * Cooldowns measure the time since the value returned by the first-run tracker's checkVersion(),
 * and counts come from the reward store. Each Lazy dependency is resolved inside a method on first
 * use, not in the constructor.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

import org.mitarex.avesha.vcicore.ads.Ad;

import dagger.Lazy;
import io.reactivex.Observable;

public class AdEligibilityChecker implements AdDecider {
    private static final String TAG = "cbe";

    private final Context context;
    private final Lazy<FirstRunTracker> impressionHistoryProvider;
    private final Lazy<AdRewardStore> viewCounterProvider;
    private final Lazy<PurchaseCompleteObservable> subscriptionStatusProvider;
    private final Lazy<RemoteConfig> configProvider;
    private final Observable<Boolean> eligibility;

    /**
     * Three days is 259,200,000 ms and seven days is 604,800,000 ms; canShow uses these through
     * cooldownFor, while shouldShow takes its cooldown from the request policy.
     */
    private static final long BANNER_COOLDOWN_MILLIS = TimeUnit.DAYS.toMillis(3);
    private static final long INTERSTITIAL_COOLDOWN_MILLIS = TimeUnit.DAYS.toMillis(7);

    AdEligibilityChecker(Context context,
                         Lazy<PurchaseCompleteObservable> subscriptionStatusProvider,
                         Lazy<FirstRunTracker> impressionHistoryProvider,
                         Lazy<AdRewardStore> viewCounterProvider,
                         Lazy<RemoteConfig> configProvider) {
        this.context = context;
        this.subscriptionStatusProvider = subscriptionStatusProvider;
        this.impressionHistoryProvider = impressionHistoryProvider;
        this.viewCounterProvider = viewCounterProvider;
        this.configProvider = configProvider;

        // Starts as enabled and switches to disabled once a purchase completes.
        eligibility = Observable.just(true)
                .flatMap(enabled -> {
                    if (enabled) {
                        // Emits true at once, then false for each item from the purchase
                        // observable. The replay(1).refCount() below shares one upstream among
                        // subscribers and gives late subscribers the latest value. It disposes the
                        // upstream when the last subscriber leaves, so a later subscription
                        // rebuilds the stream from true.
                        return Observable.merge(
                                Observable.just(true),
                                PurchaseCompleteObservable.create(this.subscriptionStatusProvider.get()).map(subscribed -> false)
                        );
                    } else {
                        return Observable.just(false);
                    }
                })
                .replay(1)
                .refCount();
    }

    /**
     * Treats checkVersion() as a millisecond timestamp. If it lies 4 days back, elapsed is
     * 345,600,000 ms, which passes the banner cooldown but not the interstitial one. The
     * comparison is strict, so an elapsed time exactly equal to the cooldown fails.
     */
    private boolean hasCooldownPassed(Ad ad, long cooldownMillis) {
        long currentVersion = impressionHistoryProvider.get().checkVersion();
        long timeElapsed = System.currentTimeMillis() - currentVersion;
        return timeElapsed > cooldownMillis;
    }

    /**
     * An empty ad yields false. Otherwise the policy's own cooldown and maximum apply: with 3
     * shown in total and a maximum of 3, the result is false even after the cooldown.
     */
    private boolean passesRequestPolicy(AdRequestPolicy policy) {
        boolean result = false;
        if (policy.getAd().isPresent()) {
            Ad ad = policy.getAd().get();
            int totalAdShown = totalShownCount();
            boolean cooldownPassed = hasCooldownPassed(ad, policy.getCooldownMillis());

            int rewardPerClick = ad.getRewardPerClick();

            result = cooldownPassed && (totalAdShown < policy.getMaxShownCount());
        }
        return result;
    }

    /**
     * A global total over all ads, not a per-ad count; stored counts of 2, 1 and 0 give 3.
     */
    private int totalShownCount() {
        int totalAdShown = 0;
        AdRewardStore counters = viewCounterProvider.get();
        for (Ad ad : Ad.values()) {
            int rewardCount = counters.getRewardCount(ad);
            totalAdShown += rewardCount;
        }
        return totalAdShown;
    }

    /**
     * Rewarded video has no cooldown, so it passes whenever the tracked timestamp is in the past;
     * any other unhandled type reaches the exception.
     */
    private static long cooldownFor(Ad ad) {
        switch (ad.getAdType()) {
            case Banner:
                return BANNER_COOLDOWN_MILLIS;
            case Interstitial:
                return INTERSTITIAL_COOLDOWN_MILLIS;
            case RewardedVideo:
                return 0;
        }
        throw new IllegalArgumentException("Unsupported Ad type: " + ad.getAdType());
    }

    /**
     * A missing telephony service gives false, and so does any state other than idle, such as
     * ringing or off-hook.
     */
    private boolean isNotInCall() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Interstitial and rewarded video also need the global total below this ad's reward-per-click
     * value: with a value of 5 and a total of 5, the result is false.
     */
    private boolean isAdAllowed(Ad ad) {
        boolean shownInCooldownPeriod = canShow(ad);
        int totalShown = totalShownCount();
        int rewardPerClick = ad.getRewardPerClick();
        switch (ad.getAdType()) {
            case Banner:
                return shownInCooldownPeriod;
            case Interstitial:
            case RewardedVideo:
                return shownInCooldownPeriod && (totalShown < rewardPerClick);
        }
        throw new IllegalArgumentException("Unsupported Ad type: " + ad.getAdType());
    }

    private Observable<Boolean> adAllowedObservable(Ad ad) {
        // Computed once, when this is called; the wrapped value never updates.
        boolean adAllowed = isAdAllowed(ad);
        return Observable.just(adAllowed);
    }


    @Override
    public Observable<Boolean> shouldShow(AdRequestPolicy policy) {
        // Re-evaluated on each eligibility emission; && short-circuits, so a false emission skips
        // the policy and call-state checks.
        return observeEnabled().flatMap(enabled -> {
            final boolean shouldShow = enabled && passesRequestPolicy(policy) && isNotInCall();
            return Observable.just(shouldShow);
        });
    }

    @Override
    public boolean isEnabled() {
        // Ignores the purchase stream: 3 shown against a config value of 5 gives true, and 5
        // against 5 gives false.
        int totalAdShown = totalShownCount();
        RemoteConfig remoteConfig = configProvider.get();
        long maximumAdShown = remoteConfig.getAdPaidActionReward();
        return totalAdShown < maximumAdShown;
    }

    @Override
    public boolean canShow(Ad ad) {
        long cooldownMillis = cooldownFor(ad);
        return hasCooldownPassed(ad, cooldownMillis);
    }

    @Override
    public Observable<Boolean> observeEnabled() {
        return eligibility;
    }

    @Override
    public Observable<Boolean> observeCanShow(Ad ad) {
        // Each true emission re-reads counts and cooldown through isAdAllowed; a false emission
        // maps straight to false without touching the stores.
        return observeEnabled().flatMap(isEnabled -> {
            if (isEnabled) {
                return adAllowedObservable(ad);
            } else {
                return Observable.just(false);
            }
        });

    }
}
