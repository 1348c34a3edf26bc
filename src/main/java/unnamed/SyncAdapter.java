package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.sync.SyncManager;

/**
 * Backs up the video contacts of the account: each sync the system starts runs
 * SyncManager.syncAccount for the account's SimpleDB id (user data "account-id").
 */
public final class SyncAdapter extends AbstractThreadedSyncAdapter {

    /** Set by SyncService to its database helper. */
    public DBOpenHelper dbHelper;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        String ownerId = AccountManager.get(getContext()).getUserData(account, "account-id");
        if (TextUtils.isEmpty(ownerId)) {
            syncResult.stats.numAuthExceptions++;
            return;
        }
        SyncManager.syncAccount(ownerId, dbHelper, syncResult);
    }
}
