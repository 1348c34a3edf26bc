/*
 * AES cipher keyed from a fixed prefix plus the APP_BASE_KEY string resource. It gives Base64 text
 * with '/' replaced by '_'.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.videocallid.R;

public class UrlSafeCipher extends AesCipherBase {
    private final static String TAG = "ckd";


    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public UrlSafeCipher(Context context) {
        super(context);
    }

    @Override
    protected String buildKeyMaterial() {
        return "APP_KEY_PREFIX_PLACEHOLDER" + getContext().getString(R.string.APP_BASE_KEY);
    }


    public String encryptUrlSafe(String str) throws BaseCryptoException {
        // Returns null instead of throwing when key setup failed. Only '/' is swapped; any '+'
        // stays as it is.
        return isReady() ? encryptString(str).replaceAll("/", "_") : null;
    }

}
