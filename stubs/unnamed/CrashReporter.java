package unnamed;

import android.util.Log;

/**
 * Stand-in for Crashlytics (not served). The crash report service is not rebuilt: messages and
 * non-fatal exceptions go to the device log under the tag "Crashlytics".
 */
public final class CrashReporter {
    private static final String TAG = "Crashlytics";
    private static CrashReporter instance;

    public CrashReporter() {
        synchronized (CrashReporter.class) {
            instance = this;
        }
    }

    public static synchronized CrashReporter getInstance() {
        return instance != null ? instance : new CrashReporter();
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    /** Crashes the app on purpose, to try the crash reports. */
    public void throwTestException() {
        throw new RuntimeException("Test crash raised from the developer menu");
    }
}
