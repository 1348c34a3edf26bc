package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Uncaught exception handler that keeps a trace log of the crashes in the app's files, for the
 * developer menu's bug report, and holds the handler it replaced.
 */
public abstract class BaseCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TRACE_LOG = "trace.log";

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    protected BaseCrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context.getApplicationContext();
        this.defaultHandler = defaultHandler;
    }

    protected Context getContext() {
        return context;
    }

    protected Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    /**
     * Appends the time and the stack trace to the trace log. A failed write is only logged.
     */
    protected void recordException(@NonNull Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), TRACE_LOG), true))) {
            writer.println(new Date());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * The recorded traces, or "" when nothing was recorded.
     */
    @NonNull
    public static String readTraceLog(Context context) {
        final File file = new File(context.getFilesDir(), TRACE_LOG);
        try {
            return file.exists() ? FileUtils.readFile(file.getPath()) : "";
        } catch (IOException e) {
            LogUtils.logError(e);
            return "";
        }
    }
}
