/*
 * Decrypts ad identifiers held as Base64 ciphertext, built from a literal joined to a string
 * resource. It uses the AES setup of its base class, with a key derived from a fixed prefix, the
 * publisher id resource and the app's signing hash.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.videocallid.R;

public class AdsKeyCipher extends AesCipherBase {
    private final static String TAG = "ckc";


    public AdsKeyCipher(Context context) {
        super(context);
    }

    @Override
    protected String buildKeyMaterial() {
        final Context context = getContext();
        // The signing hash is part of the key material. A build signed with another key derives a
        // different key, so the stored ciphertexts no longer decrypt to the same text.
        return "ADS_KEY_PREFIX_PLACEHOLDER" + context.getString(R.string.ADS_VCI_PUBLISHER_ID) + AppInfoUtils.getSigningHash(context);
    }

    public String getCryptoId() throws BaseCryptoException {
        Context context = getContext();
        String adsCipherId = "jb7+/wc72N54ImC/G3" + context.getString(R.string.ADS_VCI_CRYPTO_ID);
        byte[] id = Base64.decode(adsCipherId, Base64.DEFAULT);
        return decryptToString(id);
    }

    public String getAcId() throws BaseCryptoException {
        Context context = getContext();
        String code = "TCCNq8cfa29xzY31DDdG4GQbt" + context.getString(R.string.ADS_VCI_AC_ID);
        byte[] completionAdCode = Base64.decode(code, Base64.DEFAULT);
        return decryptToString(completionAdCode);
    }
}
