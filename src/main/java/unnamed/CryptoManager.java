package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

/**
 * The contact cipher: AES keyed by the personal crypto key from CryptoKeyStore. It encrypts the
 * contact attributes and files that sync sends to the server. The instance is rebuilt when the
 * key changes.
 */
public final class CryptoManager extends AesCipherBase {

    private static CryptoManager instance;

    private final String key;

    private CryptoManager(Context context) {
        super(context);
        key = CryptoKeyStore.getPersonalCryptoKey();
    }

    public static synchronized CryptoManager getInstance(Context context) {
        if (instance == null || !TextUtils.equals(instance.key, CryptoKeyStore.getPersonalCryptoKey())) {
            instance = new CryptoManager(context);
        }
        return instance;
    }

    /**
     * Reports whether the cipher could be set up, that is whether the crypto provider was found.
     */
    public void initialize(ValueCallback<Boolean> callback) {
        callback.accept(isReady());
    }

    /**
     * Throws when there is no personal key or no cipher, so nothing is sent unencrypted.
     */
    public void checkKey() throws BaseCryptoException {
        if (TextUtils.isEmpty(key) || !isReady()) {
            throw new BaseCryptoException("The personal crypto key is not set or no cipher is available");
        }
    }

    @Override
    protected String buildKeyMaterial() {
        String personalKey = CryptoKeyStore.getPersonalCryptoKey();
        return personalKey == null ? "" : personalKey;
    }
}
