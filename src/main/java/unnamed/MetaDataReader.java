/*
 * Decrypts the app's raw "meta" resource through AesCipherBase and returns the result as UTF-8
 * text. The key material it supplies is a fixed prefix joined to the signing hash that
 * AppInfoUtils reports for this context.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mitarex.avesha.videocallid.R;

public final class MetaDataReader extends AesCipherBase {
    private static final String TAG = "cfc";

    MetaDataReader(Context context) {
        super(context);
    }

    @Override
    protected String buildKeyMaterial() {
        return "KEY_PREFIX_PLACEHOLDER" + AppInfoUtils.getSigningHash(getContext());
    }

    @NonNull
    String initCiphers() throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            inputStream = getContext().getResources().openRawResource(R.raw.meta);
            outputStream = decryptStream(inputStream);

            return new String(outputStream.toByteArray(), "UTF-8");
        } finally {
            // Both streams are closed quietly whether decryption succeeds or throws, and an
            // IOException still reaches the caller.
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
        }
    }
}
