package unnamed;

import org.mitarex.avesha.vcicore.aws.Login;

/**
 * Decides whether a friend search may run: only for a user whose login is authorized, so a
 * blocked, locked or expired account searches nothing.
 */
public final class SyncPolicy {
    private SyncPolicy() {
    }

    public static boolean isSyncNeeded(Login login) {
        return login.status == Login.Status.Authorized;
    }
}
