/*
 * Dagger factory that builds an AdsInitializer from the RemoteConfig supplied by its provider.
 */
package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdsInitializerFactory implements Factory<AdsInitializer> {

    private final Provider<RemoteConfig> configProvider;

    public AdsInitializerFactory(Provider<RemoteConfig> configProvider) {
        this.configProvider = configProvider;
    }

    public static AdsInitializerFactory create(Provider<RemoteConfig> configProvider) {
        return new AdsInitializerFactory(configProvider);
    }

    @Override
    public AdsInitializer get() {
        return createAdsInitializer();
    }

    /**
     * Builds a new instance on each call and reads the provider each time, so nothing is cached
     * and the tracer flag is applied again on every call.
     */
    public AdsInitializer createAdsInitializer() {
        return new AdsInitializer(
                configProvider.get()
        );
    }
}
