package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.SignUpFragment;
import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * Opens the sign-up once its prerequisites (crypto provider, personal key) are met.
 */
public final class SignUpClickListener implements View.OnClickListener {
    private final SignUpFragment fragment;

    public SignUpClickListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.checkSignUpPrerequisites()) {
            fragment.startActivity(SignupActivity.createIntent(fragment.getActivity()));
        }
    }
}
