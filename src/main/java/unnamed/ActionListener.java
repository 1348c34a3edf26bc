package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.aws.Login;

/**
 * The login panel's try-again button: starts a new login attempt.
 */
public final class ActionListener implements View.OnClickListener {
    private final Login login;

    public ActionListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        Login.startLogin(login);
    }
}
