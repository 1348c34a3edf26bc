package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SMS gateway that sends the sign-up verification codes (a server that can't be
 * had): it keeps every message it is given, newest last, and delivers none. The phone's SMS comes
 * as an SMS_RECEIVED broadcast from the sender SmsCodeValidator.SENDER, or the code is typed.
 */
public final class SmsGateway {
    /** One message handed to the gateway. */
    public static final class Message {
        public final String phoneNumber;
        public final String countryCode;
        public final String text;

        Message(String phoneNumber, String countryCode, String text) {
            this.phoneNumber = phoneNumber;
            this.countryCode = countryCode;
            this.text = text;
        }
    }

    private static final List<Message> sent = new ArrayList<>();

    private SmsGateway() {
    }

    public static synchronized void send(String phoneNumber, String countryCode, String text) {
        sent.add(new Message(phoneNumber, countryCode, text));
    }

    public static synchronized List<Message> getSent() {
        return new ArrayList<>(sent);
    }
}
