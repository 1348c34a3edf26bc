/*
 * Holds a static ensureContext helper with an empty body, behind a private constructor.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ContextChecks {
    public static void ensureContext(@NonNull Context context) {
    }

    private ContextChecks() {
    }
}
