/*
 * Static logging entry points; logMessageFrom joins tag and message as "tag.message", so "Net" and
 * "fail" give "Net.fail", before calling logMessage.
 */
package unnamed;

public final class LogUtils {

    private LogUtils() {

    }

    public static void logMessage(String message) {

    }

    public static void logMessageFrom(String tag, String message) {
        String fullMessage = formatTag(tag, message);
        logMessage(fullMessage);
    }

    public static void logError(Throwable throwable) {

    }

    private static String formatTag(String tag, String message) {
        return String.format("%s.%s", tag, message);
    }
}
