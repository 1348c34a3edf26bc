package org.mitarex.avesha.vcicore;

import android.accounts.Account;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.util.backup.BackupAgent;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import unnamed.AccountBackupHelper;
import unnamed.AccountHelper;
import unnamed.AppPreferences;
import unnamed.InCallPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BackupAgent as the backup framework calls it: the database, the preferences and the account. */
@RunWith(VciTestRunner.class)
@Config(shadows = {BackupTest.ShadowFileBackupHelperBase.class, BackupTest.ShadowBackupHelperDispatcher.class})
public class BackupTest {
    /**
     * Robolectric has no native code for the framework's file backup: this stand-in for it writes
     * each file whole as its entity and writes a restored entity back to its file.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
            for (int i = 0; i < files.length; i++) {
                if (new File(files[i]).exists()) {
                    byte[] bytes = Files.readAllBytes(new File(files[i]).toPath());
                    data.writeEntityHeader(keys[i], bytes.length);
                    data.writeEntityData(bytes, bytes.length);
                }
            }
        }

        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) throws IOException {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), in.readNBytes(in.size()));
            return true;
        }
    }

    /** ...and for its state file reader: the state of a first backup holds no helper's chunk. */
    @Implements(className = "android.app.backup.BackupHelperDispatcher", isInAndroidSdk = false)
    public static class ShadowBackupHelperDispatcher {
        @Implementation
        protected static int readHeader_native(
                @org.robolectric.annotation.ClassName("android.app.backup.BackupHelperDispatcher$Header") Object header,
                FileDescriptor fd) {
            return -1;
        }
    }

    private final List<ParcelFileDescriptor> states = new ArrayList<>();
    private App app;
    private AccountHelper accounts;

    @Before
    public void setUp() {
        app = TestApp.completeSetup();
        accounts = AccountHelper.getInstance(app);
        for (Account account : accounts.accountManager.getAccountsByType(accounts.accountType)) {
            accounts.accountManager.removeAccountExplicitly(account);
        }
    }

    @After
    public void tearDown() throws IOException {
        for (ParcelFileDescriptor state : states) state.close();
        for (Account account : accounts.accountManager.getAccountsByType(accounts.accountType)) {
            accounts.accountManager.removeAccountExplicitly(account);
        }
    }

    @Test
    public void backsUpAndRestoresDatabasePreferencesAndAccount() throws Exception {
        DBHelper.repairContactOptions(app); // the database with its default rows
        AppPreferences.setPromptFillAtFirstStart(app, false);
        new InCallPreferences(app).setIncallBeginTime(1234L);
        accounts.addAccount("+15550100", "user-1");
        File db = app.getDatabasePath("vci.db");
        File prefs = new File(app.getDataDir(), "shared_prefs/" + AppPreferences.getPreferencesName(app) + ".xml");
        File inCall = new File(app.getDataDir(), "shared_prefs/InCallPreferences.xml");
        byte[] dbBytes = Files.readAllBytes(db.toPath());

        BackupAgent agent = BackupAgentController.of(new BackupAgent()).create().get();
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(state("old"), out, state("new"));
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
        Map<String, String> byKey = new HashMap<>();
        for (BackupDataEntity entity : entities) byKey.put(entity.key(), new String(entity.data(), "UTF-8"));
        assertEquals("+15550100\nuser-1", byKey.get("acc:account"));
        assertTrue(byKey.get("prefs:" + AppPreferences.getPreferencesName(app)).contains("prompt-fill-at-first-start"));
        assertTrue(byKey.get("prefs:InCallPreferences").contains("1234"));
        assertTrue(byKey.containsKey("vci.db:../databases/vci.db"));

        // A new device: nothing of the app until the framework restores the data set.
        assertTrue(db.delete() && prefs.delete() && inCall.delete());
        accounts.accountManager.removeAccountExplicitly(accounts.getAccount());
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        entities.forEach(input::addEntity);
        agent.onRestore(input.build(), 1, state("restored"));

        assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
        assertTrue(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("prompt-fill-at-first-start"));
        assertTrue(inCall.exists());
        assertEquals("+15550100", accounts.getAccount().name);
        assertEquals("user-1", accounts.accountManager.getUserData(accounts.getAccount(), "account-id"));
    }

    @Test
    public void accountIsBackedUpOnChangeOnlyAndRestoredOnlyWithoutOne() throws Exception {
        accounts.addAccount("+15550101", "user-2");
        AccountBackupHelper helper = new AccountBackupHelper(app);
        assertEquals(1, backup(helper, "empty", "first").size());
        // Unchanged since the last backup: nothing is sent; removed: its entity is deleted.
        assertEquals(0, backup(helper, "first", "second").size());
        accounts.accountManager.removeAccountExplicitly(accounts.getAccount());
        assertEquals(-1, backup(helper, "second", "third").get(0).dataSize());

        // A restore leaves an account that the user already has alone.
        accounts.addAccount("+15550102", "user-3");
        BackupAgent agent = BackupAgentController.of(new BackupAgent()).create().get();
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("acc:account", "+15550101\nuser-2")).build(), 1, state("r"));
        assertEquals(1, accounts.accountManager.getAccountsByType(accounts.accountType).length);
        assertEquals("+15550102", accounts.getAccount().name);
    }

    private List<BackupDataEntity> backup(AccountBackupHelper helper, String oldState, String newState) throws IOException {
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        helper.performBackup(state(oldState), out, state(newState));
        return ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
    }

    private ParcelFileDescriptor state(String name) throws IOException {
        states.add(ParcelFileDescriptor.open(new File(app.getCacheDir(), name),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE));
        return states.get(states.size() - 1);
    }
}
