package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.google.android.gms.analytics.HitBuilders;

import org.mitarex.avesha.vcicore.analytics.EventAction;
import org.mitarex.avesha.vcicore.analytics.EventCategory;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.signup.LoginActivity;

/**
 * Logs in on this device with a phone number and the last code sent to it: the number's user in
 * SimpleDB must hold that code; then its account is added here. The outcome goes to the callback
 * on the main thread: onSuccess with the user, or onError (WrongCodeException for an unknown
 * number or a wrong code), then onComplete.
 */
public final class LoginTask implements Runnable {

    /** The number has no user, or the code is not the user's. */
    public static final class WrongCodeException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private final LoginActivity activity;
    private final String phoneNumber;
    private final String code;
    private final String countryCode;
    private final ResultCallback<SdbUser> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LoginTask(LoginActivity activity, String phoneNumber, String code, String countryCode,
                      ResultCallback<SdbUser> callback) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.countryCode = countryCode;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public static void execute(LoginActivity activity, String phoneNumber, String code, String countryCode,
                               ResultCallback callback) {
        new Thread(new LoginTask(activity, phoneNumber, code, countryCode, callback)).start();
    }

    @Override
    public void run() {
        try {
            AmazonSimpleDB sdb = SdbClientHolder.getInstance().getClient();
            final SdbUser user = SdbUser.findByPhone(sdb, phoneNumber);
            if (user == null || !code.equals(user.getCode())) {
                throw new WrongCodeException();
            }
            AccountHelper.getInstance(activity).addAccount(phoneNumber, user.getId());
            AnalyticsHelper.getInstance().tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(EventCategory.Account.toString()).setAction(EventAction.Login.toString())
                    .setLabel("LOGIN_" + countryCode).build());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(user);
                }
            });
        } catch (final Exception e) {
            LogUtils.logError(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }
}
