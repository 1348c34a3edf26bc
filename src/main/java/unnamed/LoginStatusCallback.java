package unnamed;

import org.mitarex.avesha.vcicore.aws.Login;

/**
 * Login's own callback: shows the outcome of a login attempt on its panel.
 */
public final class LoginStatusCallback implements Callback<Boolean> {
    private final Login login;

    public LoginStatusCallback(Login login) {
        this.login = login;
    }

    @Override
    public void onResult(int senderId, Boolean result) {
        Login.showResult(login, result);
    }

    @Override
    public void onFailure() {
        Login.showResult(login, false);
    }
}
