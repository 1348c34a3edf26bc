package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.signup.SignupActivity;

/**
 * Ends the sign-up: the verified user's account is added to the device, reported to the system's
 * "Add account" request if one opened the screen, and the screen closes. If the user could not be
 * saved, the error shows and the code can be checked again.
 */
public final class SdbUserRunnable implements Runnable {
    private final SignupActivity activity;
    private final SdbUser user;

    public SdbUserRunnable(SignupActivity activity, SdbUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void run() {
        if (user == null) {
            SignupActivity.setStatus(activity, SignupActivity.Status.TimeOut);
            SignupActivity.getErrorLayout(activity).setVisibility(View.VISIBLE);
            SignupActivity.getManualVerificationLayout(activity).setVisibility(View.VISIBLE);
            SignupActivity.getCheckManualCodeButton(activity).setEnabled(true);
            return;
        }
        AccountHelper accountHelper = AccountHelper.getInstance(activity);
        accountHelper.addAccount(user.getPhone(), user.getId());
        Bundle account = new Bundle();
        account.putString(AccountManager.KEY_ACCOUNT_NAME, user.getPhone());
        account.putString(AccountManager.KEY_ACCOUNT_TYPE, accountHelper.accountType);
        activity.setAccountAuthenticatorResult(account);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
