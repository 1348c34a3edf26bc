/*
 * Watches incoming SMS broadcasts for a verification code. onReceive joins the message parts into
 * one body and takes the sender from the first part. If the trimmed body is non-empty and
 * SmsCodeValidator accepts the sender, it passes the body to SmsCodeSubmitRunnable on a single
 * background thread. The listener is held weakly in listenerRef and read through getListener,
 * which returns null once it has been collected or was never set.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SmsCodeSubmitRunnable;
import unnamed.SmsCodeValidator;

/**
 * Broadcast receiver for those received sms, we may get
 * sms verification code form this receiver
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * SMS Format.
     */
    static final class SmsContent {

        private SmsContent(Intent intent) {

            // Parts of a multipart message arrive as separate PDUs, and they are joined in
            // delivery order to rebuild the full text.
            SmsMessage[] msgs = parseMessages(intent);
            StringBuilder bodyText = new StringBuilder();
            for (SmsMessage message : msgs) {
                String body = message.getDisplayMessageBody();
                if (TextUtils.isEmpty(body)) {
                    // If the display body is empty, falls back to the raw user-data bytes, decoded
                    // with the platform default charset.
                    body = new String(message.getUserData());
                }
                bodyText.append(body);
            }
            // With no parts, body and originatingAddress stay null.
            if (msgs.length > 0) {
                this.body = bodyText.toString();
                this.originatingAddress = msgs[0].getDisplayOriginatingAddress();
            }
        }

        private static SmsMessage[] parseMessages(Intent intent) {

            // The "pdus" extra holds one byte array for each message part, and each is parsed with
            // the single-argument createFromPdu.
            Object[] pdu = (Object[]) intent.getSerializableExtra("pdus");
            SmsMessage[] messages = new SmsMessage[pdu.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
            }
            return messages;
        }

        public String body;

        public String originatingAddress;
    }

    /**
     * Listener observe for received SMS verification code.
     */
    public interface SmsCodeListener {

        void onSmsCodeReceived(String code);
    }

    /**
     * Filter for the incoming SMS broadcasts, with the highest priority.
     *
     * @return IntentFilter
     */
    public static IntentFilter createIntentFilter() {

        IntentFilter filter = new IntentFilter();

        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("android.provider.Telephony.GSM_SMS_RECEIVED");
        // Registering with the highest allowed priority asks the system to deliver to this
        // receiver before lower-priority receivers of the same broadcast.
        filter.setPriority(Integer.MAX_VALUE);

        return filter;
    }

    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // Acts only on the two SMS actions registered in createIntentFilter.
        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)
                || "android.provider.Telephony.GSM_SMS_RECEIVED".equals(action)) {

            SmsContent smsContent = new SmsContent(intent);
            String body = smsContent.body.trim();
            if (!TextUtils.isEmpty(body) && SmsCodeValidator.isValidSender(smsContent.originatingAddress)) {
                // The single-thread executor processes submitted bodies one at a time, in the
                // order they were received, outside onReceive.
                executor.submit(new SmsCodeSubmitRunnable(this, body));
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Stops the executor's thread when the receiver is finalized. Tasks already submitted
            // still run, but new ones are rejected.
            executor.shutdown();
        } finally {
            super.finalize();
        }
    }

    private static final String TAG = SmsReceiver.class.getSimpleName();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public WeakReference<SmsCodeListener> listenerRef;

    public static SmsCodeListener getListener(SmsReceiver smsReceiver) {
        if (smsReceiver.listenerRef != null) {
            return smsReceiver.listenerRef.get();
        }
        return null;
    }
}
