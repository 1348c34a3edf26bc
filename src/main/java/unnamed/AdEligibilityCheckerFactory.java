package unnamed;

import android.content.Context;

/**
 * Builds a new AdEligibilityChecker on every call to a(). The instance is never cached here.
 */
public final class AdEligibilityCheckerFactory implements bpt<AdEligibilityChecker> {
    private final bwe<Context> contextProvider;
    private final bwe<PurchaseCompleteObservable> subscriptionStatusProvider;
    private final bwe<FirstRunTracker> impressionHistoryProvider;
    private final bwe<AdRewardStore> viewCounterProvider;
    private final bwe<RemoteConfig> configProvider;

    public AdEligibilityCheckerFactory(bwe<Context> contextProvider,
                                       bwe<PurchaseCompleteObservable> subscriptionStatusProvider,
                                       bwe<FirstRunTracker> impressionHistoryProvider,
                                       bwe<AdRewardStore> viewCounterProvider,
                                       bwe<RemoteConfig> configProvider) {
        this.contextProvider = contextProvider;
        this.subscriptionStatusProvider = subscriptionStatusProvider;
        this.impressionHistoryProvider = impressionHistoryProvider;
        this.viewCounterProvider = viewCounterProvider;
        this.configProvider = configProvider;
    }

    public static AdEligibilityCheckerFactory create(bwe<Context> contextProvider,
                                                     bwe<PurchaseCompleteObservable> subscriptionStatusProvider,
                                                     bwe<FirstRunTracker> impressionHistoryProvider,
                                                     bwe<AdRewardStore> viewCounterProvider,
                                                     bwe<RemoteConfig> configProvider) {
        return new AdEligibilityCheckerFactory(contextProvider, subscriptionStatusProvider, impressionHistoryProvider, viewCounterProvider, configProvider);
    }

    /**
     * The Context is resolved now. The other four dependencies are wrapped by bps.b, and the
     * checker calls a() on them only inside its methods, not in its constructor.
     */
    public AdEligibilityChecker createAdEligibilityChecker() {
        return new AdEligibilityChecker(
                contextProvider.a(),
                bps.b(subscriptionStatusProvider),
                bps.b(impressionHistoryProvider),
                bps.b(viewCounterProvider),
                bps.b(configProvider));
    }

    @Override public AdEligibilityChecker a() {
        return createAdEligibilityChecker();
    }
}
