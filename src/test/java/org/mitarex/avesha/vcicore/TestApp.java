package org.mitarex.avesha.vcicore;

import android.Manifest;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import localaws.LocalAwsServer;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateManager;
import org.mitarex.avesha.vcicore.sync.SyncService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import unnamed.AccountHelper;
import unnamed.AppPreferences;
import unnamed.AwsCredentialsHolder;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a user who finished the permission wizard, and the local AWS stand-in. */
public final class TestApp {
    private static LocalAwsServer aws;

    private TestApp() {
    }

    /**
     * Runs the test as a new process of the app on a device with a memory card: the singletons that
     * would keep an earlier test's application (database helper, account helper, sync adapter,
     * login, call state) go.
     */
    public static void newProcess() {
        try {
            for (Field field : new Field[]{AccountHelper.class.getDeclaredField("instance"),
                    SyncService.class.getDeclaredField("syncAdapter"), PhoneStateManager.class.getDeclaredField("instance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        OpenHelperManager.setHelper(null);
        Login.clearInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A new process of the app, whose user granted the address-book step and skipped the others;
     * then App starts its work.
     */
    public static App completeSetup() {
        newProcess();
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS);
        for (String step : new String[]{"overlay", "call_screen", "battery", "notification", "storage"}) {
            AppPreferences.setPermissionStepSkipped(step, true);
        }
        app.startApp();
        return app;
    }

    /**
     * Starts the local SimpleDB/S3 stand-in once per sandbox, points the app's clients at it (the
     * vci.aws.endpoint setting) and hands them test credentials from outside the app.
     */
    public static synchronized LocalAwsServer localAws() throws Exception {
        if (aws == null) {
            File dir = Files.createTempDirectory("localaws").toFile();
            aws = LocalAwsServer.start(dir).useForApp();
            Field provider = AwsCredentialsHolder.class.getDeclaredField("provider");
            provider.setAccessible(true);
            provider.set(null, new AWSStaticCredentialsProvider(new BasicAWSCredentials("test", "test")));
        }
        return aws;
    }
}
