package unnamed;

import org.mitarex.avesha.vcicore.aws.Login;

/**
 * Looks up the login status on Login's executor.
 */
public final class StatusRunnable implements Runnable {
    private final Login login;

    public StatusRunnable(Login login) {
        this.login = login;
    }

    @Override
    public void run() {
        Login.updateStatus(login);
    }
}
