package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * Checks a received or typed code. The right one ends the wait and loads the user; a wrong one
 * shows the error and the manual entry.
 */
public final class VerificationCodeRunnable implements Runnable {
    private final SignupActivity activity;
    private final String code;

    public VerificationCodeRunnable(SignupActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        SignupActivity.Status status = SignupActivity.getStatus(activity);
        if (status == null || status == SignupActivity.Status.Finished) {
            return;
        }
        SmsVerifier verifier = SignupActivity.getSmsVerifier(activity);
        if (verifier.checkCode(code)) {
            SignupActivity.setStatus(activity, SignupActivity.Status.Finished);
            CountDownTimer timer = SignupActivity.getCountDownTimer(activity);
            if (timer != null) {
                timer.cancel();
            }
            SignupActivity.getErrorLayout(activity).setVisibility(View.GONE);
            SignupActivity.getCheckManualCodeButton(activity).setEnabled(false);
            verifier.stop();
            verifier.loadUser();
        } else {
            SignupActivity.getErrorLayout(activity).setVisibility(View.VISIBLE);
            SignupActivity.getManualVerificationLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}
