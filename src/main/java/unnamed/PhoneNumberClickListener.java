package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * "Edit the number": stops the wait and goes back to the number entry.
 */
public final class PhoneNumberClickListener implements View.OnClickListener {
    private final SignupActivity activity;

    public PhoneNumberClickListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SignupActivity.resetWaitView(activity);
        activity.setInputVisible(true);
    }
}
