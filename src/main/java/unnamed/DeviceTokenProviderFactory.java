/*
 * Dagger factory that builds a new DeviceTokenProvider on each get, passing in the current Context
 * and a provider of the cipher.
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceTokenProviderFactory implements Factory<DeviceTokenProvider> {
    private final Provider<Context> contextProvider;
    private final Provider<UrlSafeCipher> cipherProvider;

    public DeviceTokenProviderFactory(Provider<Context> contextProvider,
                               Provider<UrlSafeCipher> cipherProvider) {

        this.contextProvider = contextProvider;
        this.cipherProvider = cipherProvider;
    }

    @Override public DeviceTokenProvider get() {
        return createInstance();
    }

    public static DeviceTokenProviderFactory create(
            Provider<Context> contextProvider,
            Provider<UrlSafeCipher> cipherProvider) {

        return new DeviceTokenProviderFactory(contextProvider, cipherProvider);
    }

    public DeviceTokenProvider createInstance() {
        // DoubleCheck memoizes the cipher provider. The UrlSafeCipher, and its key derivation, is
        // created on first use and then reused for this token provider instead of being rebuilt on
        // every call.
        return new DeviceTokenProvider(contextProvider.get(), DoubleCheck.provider(cipherProvider));
    }
}
