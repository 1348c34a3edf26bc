/*
 * Checks that signed purchase data carries a valid SHA1withRSA signature under a Base64,
 * X.509-encoded RSA public key. verifySignature rejects empty input, parses the key, then
 * delegates to verifyWithKey. A malformed or non-matching signature yields false, while a bad key
 * raises IOException.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

final class SignatureVerifier {
    private static final String TAG = "ciw";

    private SignatureVerifier() {
    }

    private static PublicKey parsePublicKey(String publicKey) throws IOException {
        try {
            // Malformed Base64 raises IllegalArgumentException and an unusable key raises
            // InvalidKeySpecException; both become IOException, so a bad key is distinguishable
            // from a bad signature. A missing RSA provider is rethrown unchecked.
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory kf = KeyFactory.getInstance("RSA");

            return kf.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            final String message = "Invalid key specification: " + e;
            throw new IOException(message);
        }
    }

    static boolean verifySignature(String publicKey,
                                   String signedData,
                                   String signature) throws IOException {
        // Any null or empty argument returns false before the key is parsed, so such input never
        // raises an exception.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey)
                || TextUtils.isEmpty(signature)) {
            return false;
        }

        final PublicKey key = parsePublicKey(publicKey);
        return verifyWithKey(key, signedData, signature);
    }

    public static boolean verifyWithKey(PublicKey key, String signedData, String signature) {
        final byte[] signatureBytes;

        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            java.security.Signature signatureAlgo = Signature.getInstance("SHA1withRSA");
            signatureAlgo.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the
            // signature is checked against the UTF-8 bytes of the string.
            signatureAlgo.update(signedData.getBytes());

            if (!signatureAlgo.verify(signatureBytes))
                return false;
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown unchecked, while key or signature errors only mean
            // the data is not verified.
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }

        return true;
    }
}
