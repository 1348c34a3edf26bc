package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * The wait for the verification SMS: shows the time left; when it runs out, the wait has timed
 * out and the code can be typed by hand.
 */
public final class VerificationCountDownTimer extends CountDownTimer {
    private final SignupActivity activity;
    private final long total;

    public VerificationCountDownTimer(SignupActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.total = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        SignupActivity.getTimerText(activity).setText(TimeFormatter.format(millisUntilFinished));
        SignupActivity.getTimeProgress(activity).setProgress((int) (total - millisUntilFinished));
    }

    @Override
    public void onFinish() {
        if (SignupActivity.getStatus(activity) == SignupActivity.Status.Waiting) {
            SignupActivity.setStatus(activity, SignupActivity.Status.TimeOut);
            SignupActivity.getTimerText(activity).setText(TimeFormatter.format(0L));
            SignupActivity.getTimeProgress(activity).setProgress((int) total);
            SignupActivity.getManualVerificationLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}
