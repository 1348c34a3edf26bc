package unnamed;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Emits the AdManager while ads are enabled and an empty value once they are disabled.
 */
public final class EligibleAdHookSource implements AdHookSource {
    private final btr<Boolean> eligibility;
    private final bpn<AdManager> adManagerProvider;
    private final bpn<AdHookAppEvents> appEventProvider;

    EligibleAdHookSource(AdDecider eligibility, bpn<AdManager> adManagerProvider, bpn<AdHookAppEvents> appEventProvider) {
        // Only the enabled stream is kept, not the decider itself.
        this.eligibility = eligibility.observeEnabled();
        this.adManagerProvider = adManagerProvider;
        this.appEventProvider = appEventProvider;
    }

    @Override
    public btr<byb<AdManager>> observeAdManager() {
        // adManagerProvider is read each time an enabled value arrives, not at construction.
        return eligibility
                .d(enabled -> btr.a(enabled ? byb.a(adManagerProvider.a()) : byb.<AdManager>a()))
                .b(bwd.a())
                .a(bud.a());
    }
}
