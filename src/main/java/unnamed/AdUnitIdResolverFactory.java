package unnamed;

import android.content.Context;

/**
 * Creates a new resolver per call with every dependency resolved up front. Each resolver starts
 * with an empty cache and loads its config again.
 */
public final class AdUnitIdResolverFactory implements bpt<AdUnitIdResolver> {
    private final bwe<Context> contextProvider;
    private final bwe<MetaDataReader> configSourceProvider;
    private final bwe<AdUnitConfigProvider> configStoreProvider;
    /**
     * Selects between lookup by ad type and lookup by ad name.
     */
    private final bwe<Boolean> matchByTypeProvider;

    public AdUnitIdResolverFactory(bwe<Context> contextProvider, bwe<MetaDataReader> configSourceProvider, bwe<AdUnitConfigProvider> configStoreProvider, bwe<Boolean> matchByTypeProvider) {
        this.contextProvider = contextProvider;
        this.configSourceProvider = configSourceProvider;
        this.configStoreProvider = configStoreProvider;
        this.matchByTypeProvider = matchByTypeProvider;
    }

    public static AdUnitIdResolverFactory create(bwe<Context> contextProvider, bwe<MetaDataReader> configSourceProvider, bwe<AdUnitConfigProvider> configStoreProvider, bwe<Boolean> matchByTypeProvider) {
        return new AdUnitIdResolverFactory(contextProvider, configSourceProvider, configStoreProvider, matchByTypeProvider);
    }

    public AdUnitIdResolver createResolver() {
        return new AdUnitIdResolver(contextProvider.a(), configSourceProvider.a(), configStoreProvider.a(), matchByTypeProvider.a());
    }

    @Override public AdUnitIdResolver a() {
        return createResolver();
    }
}
