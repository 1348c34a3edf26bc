/*
 * Registers the app's data with Android's key/value backup framework under three keys: the
 * database file, four shared-preference files, and account data. BackupAgentHelper then dispatches
 * backup and restore to these helpers by key, so the overrides below only delegate.
 */
package org.mitarex.avesha.vcicore.util.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.mitarex.avesha.vcicore.db.DBOpenHelper;

import unnamed.AccountBackupHelper;
import unnamed.PreferenceNames;
import unnamed.SettingsPreferenceNames;

public class BackupAgent extends BackupAgentHelper {

    private static final String TAG = BackupAgent.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        // FileBackupHelper resolves names against the files directory, so "../databases/vci.db"
        // reaches the database stored beside it.
        addHelper("vci.db", new FileBackupHelper(this, "../databases/vci.db"));
        // The last name is the default SharedPreferences file that PreferenceManager uses for this
        // package.
        addHelper("prefs", new SharedPreferencesBackupHelper(this,
                PreferenceNames.PREFS_NAME,
                DBOpenHelper.PREFS_NAME,
                SettingsPreferenceNames.PREFS_NAME,
                getPackageName() + "_preferences"));
        addHelper("acc", new AccountBackupHelper(this));
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
    }
}
