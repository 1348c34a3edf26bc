package org.mitarex.avesha.vcicore;

import android.Manifest;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import localaws.LocalAwsServer;
import org.robolectric.RuntimeEnvironment;
import unnamed.AppPreferences;
import unnamed.AwsCredentialsHolder;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a user who finished the permission wizard, and the local AWS stand-in. */
public final class TestApp {
    private static LocalAwsServer aws;

    private TestApp() {
    }

    /** As a user who granted the address-book step and skipped the others; then App starts its work. */
    public static App completeSetup() {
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
