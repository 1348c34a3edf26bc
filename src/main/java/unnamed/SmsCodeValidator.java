package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises the verification SMS: its sender is the gateway's name, and its code the first
 * group of four digits in the text.
 */
public final class SmsCodeValidator {
    /** The name the SMS gateway sends the codes under. */
    public static final String SENDER = "VideoCallID";

    private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4}(?![0-9])");

    private SmsCodeValidator() {
    }

    public static boolean isValidSender(String originatingAddress) {
        return SENDER.equalsIgnoreCase(originatingAddress);
    }

    /**
     * The code in the text, or null when it has none.
     */
    public static String extractCode(String text) {
        Matcher matcher = CODE.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
