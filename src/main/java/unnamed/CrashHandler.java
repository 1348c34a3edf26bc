/*
 * Uncaught-exception handler that passes each crash to an ExceptionProcessor, together with the
 * settings provider and the reportSynchronously flag, and then always hands the throwable to the
 * handler it wraps. An AtomicBoolean marks the time in between so that isProcessing can be polled.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final ExceptionProcessor processor;
    private final SettingsProvider settingsProvider;
    private final boolean reportSynchronously;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final AtomicBoolean processing;

    public CrashHandler(ExceptionProcessor exceptionProcessor, SettingsProvider settingsProvider, boolean reportSync, Thread.UncaughtExceptionHandler defaultHandler) {
        this.processor = exceptionProcessor;
        this.settingsProvider = settingsProvider;
        this.reportSynchronously = reportSync;
        this.defaultHandler = defaultHandler;
        this.processing = new AtomicBoolean(false);
    }

    boolean isProcessing() {
        return this.processing.get();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Set before any work, so isProcessing is true throughout processing and the default
        // handler call.
        this.processing.set(true);

        try {
            this.processor.processException(this.settingsProvider, thread, ex, this.reportSynchronously);
        } catch (Exception exc) {
            // Only Exception is caught here; an Error from the processor still propagates, and the
            // finally block calls the default handler before it does.
            CrashlyticsLogger.getLogger().e("CrashlyticsCore", "An error occurred in the uncaught exception handler", exc);
        } finally {
            CrashlyticsLogger.getLogger().d("CrashlyticsCore", "Crashlytics completed exception processing. Invoking default exception handler.");
            this.defaultHandler.uncaughtException(thread, ex);
            this.processing.set(false);
        }

    }

    interface SettingsProvider {
        SettingsSnapshot getSettings();
    }

    interface ExceptionProcessor {
        void processException(SettingsProvider settingsProvider, Thread thread, Throwable throwable, boolean used);
    }
}
