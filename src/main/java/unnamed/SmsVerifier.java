package unnamed;

import android.content.Context;
import android.os.Build;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.signup.Country;
import org.mitarex.avesha.vcicore.signup.SmsReceiver;
import org.mitarex.avesha.videocallid.R;

/**
 * Verifies a phone number: sends a random four-digit code to it by SMS through the gateway,
 * listens for that SMS, and once a code is confirmed (checkCode) loads the number's user from
 * SimpleDB, or creates it, and stores the code with it. Codes and the user go to the listener.
 */
public final class SmsVerifier implements SmsReceiver.SmsCodeListener {

    public interface VerificationListener {
        void onVerificationCodeReceived(String verificationCode);

        /**
         * The verified user, saved on the server; null when the server could not be reached.
         */
        void onSdbUserLoaded(SdbUser user);
    }

    private final Context context;
    private final VerificationListener listener;
    private final ExecutorService executor = createExecutor();
    private final SecureRandom random = new SecureRandom();
    private SmsReceiver receiver;
    private String phoneNumber;
    private String code;

    private SmsVerifier(Context context, VerificationListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static SmsVerifier create(Context context, VerificationListener listener) {
        return new SmsVerifier(context, listener);
    }

    private static ExecutorService createExecutor() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public void startVerification(final String phoneNumber, final Country country) {
        stop();
        this.phoneNumber = phoneNumber;
        this.code = String.format(Locale.US, "%04d", random.nextInt(10000));
        receiver = new SmsReceiver();
        receiver.listenerRef = new WeakReference<SmsReceiver.SmsCodeListener>(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The SMS comes from outside the app.
            context.registerReceiver(receiver, SmsReceiver.createIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, SmsReceiver.createIntentFilter());
        }
        final String text = context.getString(R.string.sms_verification_text, code);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SmsGateway.send(phoneNumber, country.getCountryCode(), text);
            }
        });
    }

    /**
     * Stops listening for the SMS.
     */
    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onSmsCodeReceived(String code) {
        listener.onVerificationCodeReceived(code);
    }

    public boolean checkCode(String code) {
        return this.code != null && this.code.equals(code);
    }

    public void loadUser() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SdbUser user;
                try {
                    AmazonSimpleDB sdb = SdbClientHolder.getInstance().getClient();
                    user = SdbUser.findByPhone(sdb, phoneNumber);
                    if (user == null) {
                        user = SdbUser.create(phoneNumber);
                    }
                    user.setCode(code);
                    SdbUser.saveToServer(sdb, user);
                } catch (BaseAwsException e) {
                    LogUtils.logError(e);
                    user = null;
                }
                listener.onSdbUserLoaded(user);
            }
        });
    }
}
