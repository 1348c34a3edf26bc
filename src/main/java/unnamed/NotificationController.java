/*
 * Contract for a setup wizard: needsSetup tells whether any setup remains, and createSession
 * starts a session that reports completion through Callback.onFinished.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface NotificationController {
    boolean needsSetup();

    WizardSession createSession(@NonNull final NotificationController.Callback callback);

    public static interface Callback {
        void onFinished();
    }
}
