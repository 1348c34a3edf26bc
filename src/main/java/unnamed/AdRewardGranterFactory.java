/*
 * Dagger factory that turns a store provider into AdRewardGranter instances; get simply delegates
 * to provideInstance.
 */
package unnamed;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdRewardGranterFactory implements Factory<AdRewardGranter> {
    private final Provider<AdRewardStore> storageProvider;

    public AdRewardGranterFactory(Provider<AdRewardStore> provider) {
        this.storageProvider = provider;
    }

    public static AdRewardGranterFactory create(Provider<AdRewardStore> provider) {
        return new AdRewardGranterFactory(provider);
    }

    @Override
    public AdRewardGranter get() {
        return provideInstance();
    }

    /**
     * DoubleCheck.provider caches the first store it obtains, so one granter keeps reusing a
     * single store while each new granter gets its own cache.
     */
    public AdRewardGranter provideInstance() {
        // Builds a new granter on each call and passes the store provider through
        // DoubleCheck.provider.
        return new AdRewardGranter(DoubleCheck.provider(storageProvider));
    }
}
