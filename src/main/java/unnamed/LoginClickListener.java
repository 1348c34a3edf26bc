package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.SignUpFragment;
import org.mitarex.avesha.vcicore.signup.LoginActivity;

/**
 * Opens the login for an account made on another device.
 */
public final class LoginClickListener implements View.OnClickListener {
    private final SignUpFragment fragment;

    public LoginClickListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(LoginActivity.createIntent(fragment.getActivity()));
    }
}
