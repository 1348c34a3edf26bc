package unnamed;

import android.util.Base64;

import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.util.SimpleDBUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

/**
 * Attribute helpers for the contact domains: values are encrypted with the contact cipher and
 * stored as Base64 text, except the attributes named in plain.
 */
public final class SdbUtils {
    private SdbUtils() {
    }

    public static void encryptAttributes(List<ReplaceableAttribute> attrs, CryptoManager crypto, Set<String> plain)
            throws BaseCryptoException {
        crypto.checkKey();
        for (ReplaceableAttribute attr : attrs) {
            if (!plain.contains(attr.getName())) {
                attr.setValue(crypto.encryptString(attr.getValue()));
            }
        }
    }

    /**
     * Inverse of encryptAttributes. A value that is not Base64 or not encrypted with this key
     * throws BaseCryptoException.
     */
    public static void decryptAttributes(List<Attribute> attrs, CryptoManager crypto, Set<String> plain)
            throws BaseCryptoException {
        crypto.checkKey();
        for (Attribute attr : attrs) {
            if (!plain.contains(attr.getName())) {
                try {
                    byte[] data = Base64.decode(attr.getValue(), Base64.NO_PADDING | Base64.NO_WRAP);
                    attr.setValue(crypto.decryptToString(data));
                } catch (IllegalArgumentException e) {
                    throw new BaseCryptoException(e);
                }
            }
        }
    }

    /**
     * Null for an empty or malformed value.
     */
    public static Date decodeDate(String value) {
        try {
            return SimpleDBUtils.decodeDate(value);
        } catch (ParseException | IndexOutOfBoundsException e) {
            return null;
        }
    }
}
