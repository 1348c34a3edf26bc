package unnamed;

/**
 * Builds a new MandatoryAdRequester on each call. The store provider goes through
 * DaggerHelpers.lazy and is not resolved here.
 */
public final class RewardHandlerFactory implements Factory<MandatoryAdRequester> {
    private final Provider2<AdRewardStore> storageProvider;

    public RewardHandlerFactory(Provider2<AdRewardStore> provider) {
        this.storageProvider = provider;
    }

    public static RewardHandlerFactory create(Provider2<AdRewardStore> provider) {
        return new RewardHandlerFactory(provider);
    }

    @Override
    public MandatoryAdRequester newInstance() {
        return provideInstance();
    }

    public MandatoryAdRequester provideInstance() {
        return new MandatoryAdRequester(DaggerHelpers.lazy(storageProvider));
    }
}
