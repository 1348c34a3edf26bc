/*
 * Dagger factory that makes a new UrlSafeCipher on every get, so key derivation runs again each
 * time, using the Context from its provider.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UrlSafeCipherFactory implements Factory<UrlSafeCipher> {
    private final Provider<Context> provider;

    public UrlSafeCipherFactory(Provider<Context> provider) {
        this.provider = provider;
    }

    @Override public UrlSafeCipher get() {
        return createInstance();
    }

    public static UrlSafeCipherFactory create(
            Provider<Context> provider) {
        return new UrlSafeCipherFactory(provider);
    }

    public UrlSafeCipher createInstance() {
        return new UrlSafeCipher(provider.get());
    }
}
