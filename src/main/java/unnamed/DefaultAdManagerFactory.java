package unnamed;

import android.content.Context;

/**
 * Creates a new DefaultAdManager per call, and each construction calls MobileAds.initialize again.
 */
public final class DefaultAdManagerFactory implements bpt<DefaultAdManager> {
    private final bwe<Context> contextProvider;
    private final bwe<AdUnitIdResolver> adUnitIdResolverProvider;
    private final bwe<AdDecider> eligibilityProvider;
    private final bwe<AdListener2> listenerProvider;

    public DefaultAdManagerFactory(bwe<Context> contextProvider, bwe<AdUnitIdResolver> adUnitIdResolverProvider, bwe<AdDecider> eligibilityProvider, bwe<AdListener2> listenerProvider) {
        this.contextProvider = contextProvider;
        this.adUnitIdResolverProvider = adUnitIdResolverProvider;
        this.eligibilityProvider = eligibilityProvider;
        this.listenerProvider = listenerProvider;
    }

    public static DefaultAdManagerFactory create(bwe<Context> contextProvider, bwe<AdUnitIdResolver> adUnitIdResolverProvider, bwe<AdDecider> eligibilityProvider, bwe<AdListener2> listenerProvider) {
        return new DefaultAdManagerFactory(contextProvider, adUnitIdResolverProvider, eligibilityProvider, listenerProvider);
    }

    public DefaultAdManager createAdManager() {
        // All four dependencies are resolved immediately rather than wrapped.
        return new DefaultAdManager(contextProvider.a(), adUnitIdResolverProvider.a(), eligibilityProvider.a(), listenerProvider.a());
    }

    @Override public DefaultAdManager a() {
        return createAdManager();
    }
}
