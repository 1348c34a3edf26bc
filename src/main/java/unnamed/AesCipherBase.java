/*
 * Base for AES/CBC/PKCS5 ciphers whose key comes from text supplied by a subclass. The constructor
 * calls buildKeyMaterial and stretches that text into a 256-bit AES key with a PBE key factory. It
 * then sets up one encrypt cipher and one decrypt cipher, which share a fixed IV. The byte, string
 * and stream methods all run through these two Cipher objects. buildKeyMaterial runs inside the
 * base constructor, so subclass fields are still unassigned when it is called; only the context is
 * set by then. If setup fails, the error is logged and isReady reports false.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

public abstract class AesCipherBase {
    private final static String TAG = "ckf";

    private final Context context;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private final boolean ready;
    private final static byte[] iv = {-60, 23, 11, -75, 1, 18, -14, 17, -29, 70, 49, -19, 82, 75, 23, 91};
    private final static byte[] salt = new byte[20];

    public AesCipherBase(Context context) {
        // Keeping the application context means an Activity is not held. It is assigned before
        // initCiphers because subclasses read it in buildKeyMaterial.
        this.context = context.getApplicationContext();
        ready = initCiphers();
    }


    @Nullable
    private ByteArrayOutputStream processStream(InputStream is, Cipher cipher) throws IOException {
        ByteArrayOutputStream output = null;
        CipherOutputStream cos = null;
        try {
            output = new ByteArrayOutputStream();
            cos = new CipherOutputStream(output, cipher);
            IOUtils.copy(is, cos);
            cos.flush();
        } finally {
            FileUtils.closeQuietly(cos);
        }

        return output;
    }

    private boolean initCiphers() {
        String password = buildKeyMaterial();
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
            // Derives 256 bits with 1024 iterations. The derived bytes are rewrapped as a plain
            // AES key so the standard AES/CBC transformation accepts them.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1024, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");

            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Both ciphers share key and IV. Output of encryptBytes therefore decrypts with
            // decryptBytes of any instance whose subclass returns the same key material.
            encryptCipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            LogUtils.logError(e);
            return false;
        }
    }


    public ByteArrayOutputStream decryptStream(InputStream is) throws IOException {
        return processStream(is, decryptCipher);
    }

    protected abstract String buildKeyMaterial();


    public byte[] encryptBytes(byte[] data) throws BaseCryptoException {
        byte[] encrypted;
        try {
            // doFinal returns the cipher to its initialized state, so the same Cipher serves
            // repeated calls.
            encrypted = encryptCipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw new BaseCryptoException(e);
        } catch (BadPaddingException e) {
            throw new BaseCryptoException(e);
        }
        return encrypted;
    }

    public String encryptString(String str) throws BaseCryptoException {
        try {
            // getBytes uses the platform default charset while decryptToString reads UTF-8; on
            // Android the default is UTF-8, so a round trip gives back the same text.
            byte[] data = str.getBytes();
            byte[] encoded = encryptBytes(data);

            // The output has no '=' padding and no line breaks, but '/' and '+' can still appear.
            encoded = Base64.encode(encoded, Base64.NO_PADDING | Base64.NO_WRAP);
            return new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new BaseCryptoException(e);
        }
    }

    public String decryptToString(byte[] encryptedData) throws BaseCryptoException {
        try {
            // Throws BaseCryptoException when the data length is not a multiple of the block size
            // or the padding check fails. A wrong key usually shows up as the padding failure.
            return new String(decryptBytes(encryptedData), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new BaseCryptoException(e);
        }
    }

    public byte[] decryptBytes(byte[] data) throws BaseCryptoException {
        try {
            return decryptCipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw new BaseCryptoException(e);
        } catch (BadPaddingException e) {
            throw new BaseCryptoException(e);
        }
    }

    protected Context getContext() {
        return context;
    }

    public boolean isReady() {
        return ready;
    }

}
