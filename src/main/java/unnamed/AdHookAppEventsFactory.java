package unnamed;

import android.content.Context;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Creates a new AdHookAppEvents per call. Context, decider and the AnalyticsLogger are resolved at
 * once; counters, config and the mandatory-ad requester are wrapped by bps.b.
 */
public final class AdHookAppEventsFactory implements bpt<AdHookAppEvents> {
    private final bwe<Context> contextProvider;
    private final bwe<AdDecider> eligibilityProvider;
    private final bwe<AdRewardStore> viewCounterProvider;
    private final bwe<RemoteConfig> configProvider;
    private final bwe<MandatoryAdRequester> mandatoryPromptProvider;
    /**
     * Despite its name, this supplies an AnalyticsLogger.
     */
    private final bwe<AnalyticsLogger> hookConfigProvider;

    public AdHookAppEventsFactory(bwe<Context> contextProvider, bwe<AdDecider> eligibilityProvider, bwe<AdRewardStore> viewCounterProvider, bwe<RemoteConfig> configProvider, bwe<MandatoryAdRequester> mandatoryPromptProvider, bwe<AnalyticsLogger> hookConfigProvider) {
        this.contextProvider = contextProvider;
        this.eligibilityProvider = eligibilityProvider;
        this.viewCounterProvider = viewCounterProvider;
        this.configProvider = configProvider;
        this.mandatoryPromptProvider = mandatoryPromptProvider;
        this.hookConfigProvider = hookConfigProvider;
    }

    public static AdHookAppEventsFactory create(bwe<Context> contextProvider, bwe<AdDecider> eligibilityProvider, bwe<AdRewardStore> viewCounterProvider, bwe<RemoteConfig> configProvider, bwe<MandatoryAdRequester> mandatoryPromptProvider, bwe<AnalyticsLogger> hookConfigProvider) {
        return new AdHookAppEventsFactory(contextProvider, eligibilityProvider, viewCounterProvider, configProvider, mandatoryPromptProvider, hookConfigProvider);
    }

    public AdHookAppEvents createAppEvents() {
        return new AdHookAppEvents(contextProvider.a(), eligibilityProvider.a(), bps.b(viewCounterProvider), bps.b(configProvider), bps.b(mandatoryPromptProvider), hookConfigProvider.a());
    }

    @Override public AdHookAppEvents a() {
        return createAppEvents();
    }
}
