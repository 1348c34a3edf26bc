package unnamed;

import android.app.Activity;
import android.view.View;

import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * Ends the sign-up: the verified user's account is added to the device and the screen closes. If
 * the user could not be saved, the error shows and the code can be checked again.
 */
public final class SdbUserRunnable implements Runnable {
    private final SignupActivity activity;
    private final SdbUser user;

    public SdbUserRunnable(SignupActivity activity, SdbUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void run() {
        if (user == null) {
            SignupActivity.setStatus(activity, SignupActivity.Status.TimeOut);
            SignupActivity.getErrorLayout(activity).setVisibility(View.VISIBLE);
            SignupActivity.getManualVerificationLayout(activity).setVisibility(View.VISIBLE);
            SignupActivity.getCheckManualCodeButton(activity).setEnabled(true);
            return;
        }
        AccountHelper.getInstance(activity).addAccount(user.getPhone(), user.getId());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
