/*
 * Dagger factory for AdHookAppEvents that holds six providers and builds a new instance on each
 * call to get() or createAppEvents().
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Creates a new AdHookAppEvents per call. Context, decider and the AnalyticsLogger are resolved at
 * once; counters, config and the mandatory-ad requester are wrapped by DoubleCheck.provider.
 */
public final class AdHookAppEventsFactory implements Factory<AdHookAppEvents> {
    private final Provider<Context> contextProvider;
    private final Provider<AdDecider> eligibilityProvider;
    private final Provider<AdRewardStore> viewCounterProvider;
    private final Provider<RemoteConfig> configProvider;
    private final Provider<MandatoryAdRequester> mandatoryPromptProvider;
    /**
     * Supplies the AnalyticsLogger, which is passed as the last constructor argument.
     */
    private final Provider<AnalyticsLogger> hookConfigProvider;

    public AdHookAppEventsFactory(Provider<Context> contextProvider, Provider<AdDecider> eligibilityProvider, Provider<AdRewardStore> viewCounterProvider, Provider<RemoteConfig> configProvider, Provider<MandatoryAdRequester> mandatoryPromptProvider, Provider<AnalyticsLogger> hookConfigProvider) {
        this.contextProvider = contextProvider;
        this.eligibilityProvider = eligibilityProvider;
        this.viewCounterProvider = viewCounterProvider;
        this.configProvider = configProvider;
        this.mandatoryPromptProvider = mandatoryPromptProvider;
        this.hookConfigProvider = hookConfigProvider;
    }

    /**
     * Static shorthand for the constructor; no provider is resolved here.
     */
    public static AdHookAppEventsFactory create(Provider<Context> contextProvider, Provider<AdDecider> eligibilityProvider, Provider<AdRewardStore> viewCounterProvider, Provider<RemoteConfig> configProvider, Provider<MandatoryAdRequester> mandatoryPromptProvider, Provider<AnalyticsLogger> hookConfigProvider) {
        return new AdHookAppEventsFactory(contextProvider, eligibilityProvider, viewCounterProvider, configProvider, mandatoryPromptProvider, hookConfigProvider);
    }

    public AdHookAppEvents createAppEvents() {
        // DoubleCheck.provider caches the first value its wrapper produces. New wrappers are made
        // on each call, so that caching lasts for one AdHookAppEvents only. Two instances can
        // therefore receive different counters, config or requester objects if the underlying
        // providers are unscoped.
        return new AdHookAppEvents(contextProvider.get(), eligibilityProvider.get(), DoubleCheck.provider(viewCounterProvider), DoubleCheck.provider(configProvider), DoubleCheck.provider(mandatoryPromptProvider), hookConfigProvider.get());
    }

    @Override public AdHookAppEvents get() {
        // Delegates, so each injection through this factory yields a separate AdHookAppEvents.
        return createAppEvents();
    }
}
