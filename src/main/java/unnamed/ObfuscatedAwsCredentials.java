/*
 * BasicAWSCredentials that stores both keys encoded with one shared XorCipher and decodes them on
 * each getter call, so the superclass holds only the encoded forms.
 */
package unnamed;

import com.amazonaws.auth.BasicAWSCredentials;

import java.security.SecureRandom;
import java.util.Random;

public class ObfuscatedAwsCredentials extends BasicAWSCredentials {
    private static final XorCipher CIPHER;

    // Per-process random key that masks the credentials while they are kept in memory.
    static {
        final byte[] key = new byte[256];
        final Random random = new SecureRandom();
        random.nextBytes(key);

        CIPHER = new XorCipher(key);
    }

    public ObfuscatedAwsCredentials(String acKeyId, String scKeyId) {
        // Every instance in the process uses the same key, so a value encoded here decodes through
        // any instance's getters.
        super(CIPHER.encode(acKeyId), CIPHER.encode(scKeyId));
    }

    @Override
    public String getAWSAccessKeyId() {
        return CIPHER.decode(super.getAWSAccessKeyId());
    }

    @Override
    public String getAWSSecretKey() {
        return CIPHER.decode(super.getAWSSecretKey());
    }
}
