package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes values as SimpleDB attribute text. SimpleDB compares text only, so numbers are zero padded
 * to one width and dates are written in UTC from the year down; both then sort and compare in
 * their natural order. ConvertUtils reads these texts back.
 */
public final class FileNameUtils {

    /**
     * Ten digits hold every Adler-32 checksum and every size up to 9,999,999,999 bytes.
     */
    private static final String NUMBER_FORMAT = "%010d";

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private FileNameUtils() {
    }

    /**
     * A null text is written as "", which readers treat as a missing value.
     */
    public static String encode(String value) {
        return value == null ? "" : value;
    }

    /**
     * Example: 1234 gives "0000001234".
     */
    public static String encode(long value) {
        return String.format(Locale.US, NUMBER_FORMAT, value);
    }

    public static String encodeBoolean(boolean value) {
        return String.valueOf(value);
    }

    /**
     * Example: 0 gives "1970-01-01T00:00:00.000Z".
     */
    public static String encodeDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
