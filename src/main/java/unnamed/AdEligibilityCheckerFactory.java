/*
 * Dagger factory that assembles an AdEligibilityChecker from five providers. The constructor and
 * create() only store the providers. The work happens in createAdEligibilityChecker, which get()
 * delegates to, so each injection site receives its own checker with its own set of lazy wrappers.
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new AdEligibilityChecker on every call to get(). The instance is never cached here.
 */
public final class AdEligibilityCheckerFactory implements Factory<AdEligibilityChecker> {
    /**
     * Each provider is held unresolved; only the Context provider is read directly when a checker
     * is built.
     */
    private final Provider<Context> contextProvider;
    private final Provider<PurchaseCompleteObservable> subscriptionStatusProvider;
    private final Provider<FirstRunTracker> impressionHistoryProvider;
    private final Provider<AdRewardStore> viewCounterProvider;
    private final Provider<RemoteConfig> configProvider;

    public AdEligibilityCheckerFactory(Provider<Context> contextProvider,
                                       Provider<PurchaseCompleteObservable> subscriptionStatusProvider,
                                       Provider<FirstRunTracker> impressionHistoryProvider,
                                       Provider<AdRewardStore> viewCounterProvider,
                                       Provider<RemoteConfig> configProvider) {
        this.contextProvider = contextProvider;
        this.subscriptionStatusProvider = subscriptionStatusProvider;
        this.impressionHistoryProvider = impressionHistoryProvider;
        this.viewCounterProvider = viewCounterProvider;
        this.configProvider = configProvider;
    }

    /**
     * Static shorthand for the constructor; it resolves none of the providers.
     */
    public static AdEligibilityCheckerFactory create(Provider<Context> contextProvider,
                                                     Provider<PurchaseCompleteObservable> subscriptionStatusProvider,
                                                     Provider<FirstRunTracker> impressionHistoryProvider,
                                                     Provider<AdRewardStore> viewCounterProvider,
                                                     Provider<RemoteConfig> configProvider) {
        return new AdEligibilityCheckerFactory(contextProvider, subscriptionStatusProvider, impressionHistoryProvider, viewCounterProvider, configProvider);
    }

    /**
     * The Context is resolved now. The other four dependencies are wrapped by DoubleCheck.lazy,
     * and the checker calls get() on them only inside its methods, not in its constructor.
     */
    public AdEligibilityChecker createAdEligibilityChecker() {
        // DoubleCheck.lazy memoizes the first get() of each wrapper, so one checker resolves each
        // dependency at most once. Two checkers from this factory hold separate wrappers, and each
        // may resolve the underlying provider on its own.
        return new AdEligibilityChecker(
                contextProvider.get(),
                DoubleCheck.lazy(subscriptionStatusProvider),
                DoubleCheck.lazy(impressionHistoryProvider),
                DoubleCheck.lazy(viewCounterProvider),
                DoubleCheck.lazy(configProvider));
    }

    /**
     * Satisfies the Factory contract by delegating to createAdEligibilityChecker.
     */
    @Override public AdEligibilityChecker get() {
        return createAdEligibilityChecker();
    }
}
