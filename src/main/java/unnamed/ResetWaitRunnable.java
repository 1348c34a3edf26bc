package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * Gives up waiting for the verification SMS: the countdown stops and the SMS is no longer
 * listened for.
 */
public final class ResetWaitRunnable implements Runnable {
    private final SignupActivity activity;

    public ResetWaitRunnable(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CountDownTimer timer = SignupActivity.getCountDownTimer(activity);
        if (timer != null) {
            timer.cancel();
        }
        SignupActivity.getSmsVerifier(activity).stop();
        SignupActivity.setStatus(activity, null);
        SignupActivity.getErrorLayout(activity).setVisibility(View.GONE);
        SignupActivity.getManualVerificationLayout(activity).setVisibility(View.GONE);
    }
}
