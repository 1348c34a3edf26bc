package unnamed;

import android.content.Context;

/**
 * The cipher is requested from its provider only inside getName(), so building this object never
 * derives a key.
 */
public final class DeviceTokenProviderFactory implements Factory<DeviceTokenProvider> {
    private final Provider2<Context> contextProvider;
    private final Provider2<UrlSafeCipher> cipherProvider;

    public DeviceTokenProviderFactory(Provider2<Context> contextProvider,
                               Provider2<UrlSafeCipher> cipherProvider) {

        this.contextProvider = contextProvider;
        this.cipherProvider = cipherProvider;
    }

    @Override public Object get() {
        return createInstance();
    }

    public static DeviceTokenProviderFactory create(
            Provider2<Context> contextProvider,
            Provider2<UrlSafeCipher> cipherProvider) {

        return new DeviceTokenProviderFactory(contextProvider, cipherProvider);
    }

    /**
     * Each call returns a new provider whose token cache starts empty.
     */
    public DeviceTokenProvider createInstance() {
        return new DeviceTokenProvider(contextProvider.get(), DaggerHelpers.toProvider(cipherProvider));
    }
}
