package unnamed;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Creates a new EligibleAdHookSource per call. The decider is resolved immediately, while the
 * manager and app-events providers are wrapped by bps.b and passed on unresolved.
 */
public final class EligibleAdHookSourceFactory implements bpt<EligibleAdHookSource> {
    private final bwe<AdDecider> eligibilityProvider;
    private final bwe<AdManager> adManagerProvider;
    private final bwe<AdHookAppEvents> appEventsProvider;

    public EligibleAdHookSourceFactory(bwe<AdDecider> eligibilityProvider,
                                       bwe<AdManager> adManagerProvider,
                                       bwe<AdHookAppEvents> appEventsProvider) {
        this.eligibilityProvider = eligibilityProvider;
        this.adManagerProvider = adManagerProvider;
        this.appEventsProvider = appEventsProvider;
    }

    public static EligibleAdHookSourceFactory create(bwe<AdDecider> eligibilityProvider,
                                                     bwe<AdManager> adManagerProvider,
                                                     bwe<AdHookAppEvents> appEventsProvider) {
        return new EligibleAdHookSourceFactory(eligibilityProvider, adManagerProvider, appEventsProvider);
    }

    /**
     * Resolving the decider here means its observeEnabled() value is fixed for the lifetime of the
     * returned source.
     */
    public EligibleAdHookSource createEligibleAdHookSource() {
        return new EligibleAdHookSource(
                eligibilityProvider.a(),
                bps.b(adManagerProvider),
                bps.b(appEventsProvider));
    }

    @Override public EligibleAdHookSource a() {
        return createEligibleAdHookSource();
    }
}
