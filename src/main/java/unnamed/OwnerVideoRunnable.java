package unnamed;

import org.mitarex.avesha.vcicore.aws.Login;

/**
 * Refreshes the owner's video count and size off the calling thread.
 */
public final class OwnerVideoRunnable implements Runnable {
    private final Login login;

    public OwnerVideoRunnable(Login login) {
        this.login = login;
    }

    @Override
    public void run() {
        login.refreshOwnerVideo(false);
    }
}
