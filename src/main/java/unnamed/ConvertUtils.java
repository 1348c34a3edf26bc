package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Reads SimpleDB attribute texts written by FileNameUtils back into values, writes the texts that
 * queries compare with, and formats sizes for people.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * Example: 1536 gives "1.5 KB", 5242880 gives "5.0 MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /**
     * A missing or unreadable text gives 0.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * Milliseconds from a date written by FileNameUtils.encodeDate; 0 when unreadable.
     */
    public static long parseDateTime(String value) {
        SimpleDateFormat format = new SimpleDateFormat(FileNameUtils.DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    public static String formatDateTime(long millis) {
        return FileNameUtils.encodeDate(millis);
    }

    public static String formatCheckSum(long checkSum) {
        return FileNameUtils.encode(checkSum);
    }

    /**
     * A new unique item name.
     */
    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
