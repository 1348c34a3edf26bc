package unnamed;

import android.accounts.Account;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Backs up the app's account (its name, the phone number, and its "account-id") as one entity and
 * adds it again on restore when the device has no account of the app's type.
 */
public class AccountBackupHelper implements BackupHelper {
    private static final String ENTITY_KEY = "account";
    private static final String ACCOUNT_ID = "account-id";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;
    private byte[] lastState = new byte[0];

    public AccountBackupHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * "name\naccount-id", or empty when there is no account.
     */
    private byte[] readAccount() {
        AccountHelper helper = AccountHelper.getInstance(context);
        Account account = helper.getAccount();
        if (account == null) {
            return new byte[0];
        }
        String accountId = helper.accountManager.getUserData(account, ACCOUNT_ID);
        return (account.name + "\n" + (accountId != null ? accountId : "")).getBytes(UTF8);
    }

    /**
     * Writes the entity only when it differs from the last backup's state; a removed account
     * deletes the entity.
     */
    @Override
    public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        byte[] current = readAccount();
        try {
            byte[] previous = oldState != null ? readState(oldState) : new byte[0];
            if (!Arrays.equals(previous, current)) {
                if (current.length > 0) {
                    data.writeEntityHeader(ENTITY_KEY, current.length);
                    data.writeEntityData(current, current.length);
                } else {
                    data.writeEntityHeader(ENTITY_KEY, -1);
                }
            }
        } catch (IOException e) {
            LogUtils.logError(e);
        }
        lastState = current;
        writeNewStateDescription(newState);
    }

    @Override
    public void restoreEntity(BackupDataInputStream data) {
        if (!ENTITY_KEY.equals(data.getKey())) {
            return;
        }
        try {
            byte[] bytes = new byte[data.size()];
            int read = 0;
            while (read < bytes.length) {
                int n = data.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            lastState = bytes;
            String[] parts = new String(bytes, UTF8).split("\n", 2);
            AccountHelper helper = AccountHelper.getInstance(context);
            if (TextUtils.isEmpty(parts[0]) || helper.getAccount() != null) {
                return;
            }
            Bundle userData = new Bundle();
            if (parts.length > 1 && !parts[1].isEmpty()) {
                userData.putString(ACCOUNT_ID, parts[1]);
            }
            helper.accountManager.addAccountExplicitly(new Account(parts[0], helper.accountType), null, userData);
        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * The state is the entity's length and bytes. Other helpers share the state file, so the
     * stream is left open and only this chunk is read or written.
     */
    @Override
    public void writeNewStateDescription(ParcelFileDescriptor newState) {
        if (newState == null) {
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(newState.getFileDescriptor()));
            out.writeInt(lastState.length);
            out.write(lastState);
            out.flush();
        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    private static byte[] readState(ParcelFileDescriptor state) {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(state.getFileDescriptor()));
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException | RuntimeException e) {
            // No earlier state (a first backup): the entity is written.
            return new byte[0];
        }
    }
}
