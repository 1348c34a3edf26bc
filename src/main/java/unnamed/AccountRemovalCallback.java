package unnamed;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import java.io.IOException;

import org.mitarex.avesha.vcicore.aws.Login;

/**
 * Once the account is removed, the login state is dropped and the screens showing the account
 * (message 3) are refreshed.
 */
public final class AccountRemovalCallback implements AccountManagerCallback<Boolean> {
    private final AccountHelper accountHelper;

    public AccountRemovalCallback(AccountHelper accountHelper) {
        this.accountHelper = accountHelper;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        try {
            if (future.getResult() && accountHelper.getAccount() == null) {
                Login.clearInstance();
                HandlerBroadcaster.getInstance().broadcast(3);
            }
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            LogUtils.logError(e);
        }
    }
}
