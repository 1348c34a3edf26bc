/*
 * Each create call returns a new CrashLogger for the given context.
 */
package unnamed;

import android.content.Context;

public final class LoggerFactory {
    private LoggerFactory() {}

    public static Logger create(Context context) {
        return new CrashLogger(context);
    }
}
