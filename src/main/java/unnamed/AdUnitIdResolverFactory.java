/*
 * Dagger factory that builds a new AdUnitIdResolver on each get() call and reads all four
 * providers immediately, with no lazy wrapping.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdUnitIdResolverFactory implements Factory<AdUnitIdResolver> {
    private final Provider<Context> contextProvider;
    private final Provider<MetaDataReader> configSourceProvider;
    private final Provider<AdUnitConfigProvider> configStoreProvider;
    private final Provider<Boolean> matchByTypeProvider;

    public AdUnitIdResolverFactory(Provider<Context> contextProvider, Provider<MetaDataReader> configSourceProvider, Provider<AdUnitConfigProvider> configStoreProvider, Provider<Boolean> matchByTypeProvider) {
        this.contextProvider = contextProvider;
        this.configSourceProvider = configSourceProvider;
        this.configStoreProvider = configStoreProvider;
        this.matchByTypeProvider = matchByTypeProvider;
    }

    /**
     * Static shorthand for the constructor; nothing is resolved until createResolver runs.
     */
    public static AdUnitIdResolverFactory create(Provider<Context> contextProvider, Provider<MetaDataReader> configSourceProvider, Provider<AdUnitConfigProvider> configStoreProvider, Provider<Boolean> matchByTypeProvider) {
        return new AdUnitIdResolverFactory(contextProvider, configSourceProvider, configStoreProvider, matchByTypeProvider);
    }

    public AdUnitIdResolver createResolver() {
        // Each resolver has its own config cache, so resolvers from separate calls each load the
        // config themselves. A null Boolean from matchByTypeProvider throws NullPointerException
        // on unboxing.
        return new AdUnitIdResolver(contextProvider.get(), configSourceProvider.get(), configStoreProvider.get(), matchByTypeProvider.get());
    }

    @Override public AdUnitIdResolver get() {
        return createResolver();
    }
}
