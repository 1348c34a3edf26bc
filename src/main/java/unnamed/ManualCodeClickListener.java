package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * Checks the code typed by hand, as if it had come by SMS.
 */
public final class ManualCodeClickListener implements View.OnClickListener {
    private final SignupActivity activity;

    public ManualCodeClickListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onVerificationCodeReceived(activity.manualCodeInput.getText().toString().trim());
    }
}
