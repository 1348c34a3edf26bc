package unnamed;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * The screen that hosts the wizard's pages. Requests started through it report back to the
 * session, which hands them to the current step.
 */
public interface WizardContainer {
    /**
     * The step is done (granted or skipped): go on to the next pending one.
     */
    void next(@NonNull WizardStep step);

    void startActivityForResult(Intent intent, int requestCode);

    void requestPermissions(@NonNull String[] permissions, int requestCode);
}
