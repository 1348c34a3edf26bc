/*
 * Forwards log messages and exceptions to the crash reporter and initializes the reporter once,
 * when the first CrashLogger is built. A static lock covers both the initialization check and
 * every log call, so a call made while the reporter is uninitialized is dropped, not queued.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public final class CrashLogger implements Logger {

    private static final String TAG = "clu";

    private final Context context;

    private static final Object lock = new Object();

    public CrashLogger(Context context) {
        this.context = context;
        ensureInitialized(context);
    }

    private void ensureInitialized(@NonNull Context context) {
        synchronized(lock) {
            if (!CrashlyticsLogger.isInitialized()) {
                CrashlyticsLogger.initialize(context, new CrashReporter());
            }
        }
    }

    /**
     * Checking and running under the same lock keeps the reporter's state from changing between
     * the check and the call.
     */
    private void runIfInitialized(DeferredAction action) {
        synchronized(lock) {
            if (CrashlyticsLogger.isInitialized()) {
                action.run();
            }
        }
    }

    @Override
    public void logMessage(@NonNull String message) {
        runIfInitialized(() -> CrashReporter.log(message));
    }

    @Override
    public void logException(@NonNull Throwable throwable) {
        runIfInitialized(() -> CrashReporter.logException(throwable));
    }

    interface DeferredAction {
        void run();
    }
}
