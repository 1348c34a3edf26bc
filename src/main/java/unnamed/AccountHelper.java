package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.videocallid.R;

/**
 * The app's account in AccountManager: its name is the phone number, its user data "account-id"
 * the user's item name in SimpleDB.
 */
public final class AccountHelper {
    private static AccountHelper instance;

    public final AccountManager accountManager;
    public final String accountType;

    private AccountHelper(Context context) {
        accountManager = AccountManager.get(context);
        accountType = context.getString(R.string.sync_account_type);
    }

    public static synchronized AccountHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app's account, or null when there is none.
     */
    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The account's phone number, or null when there is no account.
     */
    public static String getPhoneNumber() {
        Account account = getInstance(App.getAppContext()).getAccount();
        return account != null ? account.name : null;
    }

    /**
     * Adds the account for this phone number and user, or gives an existing one the user's id.
     * Then the login state is dropped and the screens showing the account (message 3) refreshed.
     */
    public void addAccount(String phoneNumber, String accountId) {
        Account account = new Account(phoneNumber, accountType);
        Bundle userData = new Bundle();
        userData.putString("account-id", accountId);
        if (!accountManager.addAccountExplicitly(account, null, userData)) {
            accountManager.setUserData(account, "account-id", accountId);
        }
        Login.clearInstance();
        HandlerBroadcaster.getInstance().broadcast(3);
    }
}
