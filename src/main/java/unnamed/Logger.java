/*
 * Sink for plain text messages and for throwables.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface Logger {
    void logMessage(@NonNull String message);

    void logException(@NonNull Throwable exception);
}
