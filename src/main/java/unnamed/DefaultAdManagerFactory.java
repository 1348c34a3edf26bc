/*
 * Dagger factory that creates a new DefaultAdManager on each get() call and resolves all four
 * providers immediately.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DefaultAdManagerFactory implements Factory<DefaultAdManager> {
    /**
     * Stored unresolved until createAdManager runs.
     */
    private final Provider<Context> contextProvider;
    private final Provider<AdUnitIdResolver> adUnitIdResolverProvider;
    private final Provider<AdDecider> eligibilityProvider;
    private final Provider<AdInstanceListener> listenerProvider;

    public DefaultAdManagerFactory(Provider<Context> contextProvider, Provider<AdUnitIdResolver> adUnitIdResolverProvider, Provider<AdDecider> eligibilityProvider, Provider<AdInstanceListener> listenerProvider) {
        this.contextProvider = contextProvider;
        this.adUnitIdResolverProvider = adUnitIdResolverProvider;
        this.eligibilityProvider = eligibilityProvider;
        this.listenerProvider = listenerProvider;
    }

    /**
     * Static shorthand for the constructor; no provider is resolved here.
     */
    public static DefaultAdManagerFactory create(Provider<Context> contextProvider, Provider<AdUnitIdResolver> adUnitIdResolverProvider, Provider<AdDecider> eligibilityProvider, Provider<AdInstanceListener> listenerProvider) {
        return new DefaultAdManagerFactory(contextProvider, adUnitIdResolverProvider, eligibilityProvider, listenerProvider);
    }

    public DefaultAdManager createAdManager() {
        // Each manager calls MobileAds.initialize in its constructor, so every call here repeats
        // that initialization and starts with empty controller maps.
        return new DefaultAdManager(contextProvider.get(), adUnitIdResolverProvider.get(), eligibilityProvider.get(), listenerProvider.get());
    }

    @Override public DefaultAdManager get() {
        return createAdManager();
    }
}
