package unnamed;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new MandatoryAdRequester on each call. The store provider goes through
 * DoubleCheck.lazy and is not resolved here.
 */
public final class RewardHandlerFactory implements Factory<MandatoryAdRequester> {
    private final Provider<AdRewardStore> storageProvider;

    public RewardHandlerFactory(Provider<AdRewardStore> provider) {
        this.storageProvider = provider;
    }

    public static RewardHandlerFactory create(Provider<AdRewardStore> provider) {
        return new RewardHandlerFactory(provider);
    }

    @Override
    public MandatoryAdRequester get() {
        return provideInstance();
    }

    public MandatoryAdRequester provideInstance() {
        return new MandatoryAdRequester(DoubleCheck.lazy(storageProvider));
    }
}
