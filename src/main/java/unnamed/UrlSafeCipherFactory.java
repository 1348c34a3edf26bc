package unnamed;

import android.content.Context;

/**
 * Each get() builds a new UrlSafeCipher, so the key derivation runs again on every call.
 */
public final class UrlSafeCipherFactory implements Factory<UrlSafeCipher> {
    private final Provider2<Context> provider;

    public UrlSafeCipherFactory(Provider2<Context> provider) {
        this.provider = provider;
    }

    @Override public Object get() {
        return createInstance();
    }

    public static UrlSafeCipherFactory create(
            Provider2<Context> provider) {
        return new UrlSafeCipherFactory(provider);
    }

    public UrlSafeCipher createInstance() {
        return new UrlSafeCipher(provider.get());
    }
}
