package unnamed;

import org.mitarex.avesha.vcicore.signup.SmsReceiver;

/**
 * Hands the code of a received verification SMS to the receiver's listener, if it still has one.
 */
public final class SmsCodeSubmitRunnable implements Runnable {
    private final SmsReceiver receiver;
    private final String body;

    public SmsCodeSubmitRunnable(SmsReceiver receiver, String body) {
        this.receiver = receiver;
        this.body = body;
    }

    @Override
    public void run() {
        SmsReceiver.SmsCodeListener listener = SmsReceiver.getListener(receiver);
        String code = SmsCodeValidator.extractCode(body);
        if (listener != null && code != null) {
            listener.onSmsCodeReceived(code);
        }
    }
}
