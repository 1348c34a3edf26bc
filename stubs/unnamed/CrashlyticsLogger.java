package unnamed;

import android.content.Context;

/**
 * Stand-in for Fabric, the kit host that starts Crashlytics (not served): it records that the
 * crash-report kit has been started.
 */
public final class CrashlyticsLogger {
    private static CrashReporter kit;

    private CrashlyticsLogger() {
    }

    public static synchronized boolean isInitialized() {
        return kit != null;
    }

    public static synchronized void initialize(Context context, CrashReporter crashReporter) {
        kit = crashReporter;
    }
}
