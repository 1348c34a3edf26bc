package org.mitarex.avesha.vcicore;

import android.Manifest;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localaws.LocalAwsServer;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateManager;
import org.mitarex.avesha.vcicore.sync.SyncService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import unnamed.AccountHelper;
import unnamed.AppPreferences;
import unnamed.AwsCredentialsHolder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a user who finished the permission wizard, and the local AWS stand-in. */
public final class TestApp {
    private static LocalAwsServer aws;

    private TestApp() {
    }

    /**
     * Runs the test as a new process of the app on a device with a memory card: the singletons that
     * would keep an earlier test's application (database helper, account helper, sync adapter,
     * login, call state, the file provider's folders) go.
     */
    public static void newProcess() {
        try {
            for (Field field : new Field[]{AccountHelper.class.getDeclaredField("instance"),
                    SyncService.class.getDeclaredField("syncAdapter"), PhoneStateManager.class.getDeclaredField("instance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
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

    /** The view with this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app works on background threads: the main looper runs until their results show. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("done in time", done.getAsBoolean());
    }
}
