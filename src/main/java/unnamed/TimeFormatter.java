package unnamed;

import java.util.Locale;

/**
 * Minutes and seconds: 300000 ms gives "05:00".
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
