package unnamed;

public final class AdRewardGranterFactory implements Factory<AdRewardGranter> {
    private final Provider2<AdRewardStore> storageProvider;

    public AdRewardGranterFactory(Provider2<AdRewardStore> provider) {
        this.storageProvider = provider;
    }

    public static AdRewardGranterFactory create(Provider2<AdRewardStore> provider) {
        return new AdRewardGranterFactory(provider);
    }

    @Override
    public AdRewardGranter newInstance() {
        return provideInstance();
    }

    public AdRewardGranter provideInstance() {
        // Builds a new granter on each call and passes the store provider through
        // DaggerHelpers.lazy.
        return new AdRewardGranter(DaggerHelpers.lazy(storageProvider));
    }
}
