/*
 * Reversible XOR transform with a repeating key, wrapped in Base64. encode XORs the text bytes and
 * Base64-encodes them; decode undoes both steps.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorCipher {

    private final byte[] key;

    /**
     * Copies the secret, so later changes to the caller's array do not alter the key. An empty
     * secret makes xor throw an index error on any non-empty input.
     */
    public XorCipher(byte[] secret) {
        int len = secret.length;
        this.key = new byte[len];
        System.arraycopy(secret, 0, key, 0, len);
    }

    private byte[] xor(byte[] input) {
        byte[] output = new byte[input.length];
        byte[] sec = this.key;
        int secLen = sec.length;
        int secIdx = 0;
        // The key index wraps to 0 after the last key byte; for example, a 3-byte key applies
        // bytes 0,1,2,0,1 to a 5-byte input. XOR is its own inverse, so this one routine serves
        // both directions.
        for (int i = 0; i < input.length; i++) {
            output[i] = (byte) (input[i] ^ sec[secIdx]);
            secIdx++;
            if (secIdx >= secLen) {
                secIdx = 0;
            }
         }
        return output;
    }

    public String encode(String s) {
        byte[] secBytes = this.xor(s.getBytes());
        // Base64.DEFAULT breaks long output into lines, and decode accepts those line breaks.
        return Base64.encodeToString(secBytes, Base64.DEFAULT);
    }

    public String decode(String s) {
        byte[] sec = Base64.decode(s.getBytes(), Base64.DEFAULT);
        try {
            return new String(this.xor(sec), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
