package unnamed;

import android.content.Context;

/**
 * One page of the permission wizard.
 */
public interface WizardStep extends WizardSessionBase {
    /**
     * True once the access is granted, or the step was skipped.
     */
    boolean isCompleted(Context context);

    /**
     * Called each time the wizard looks up the page to show while this step is pending.
     */
    void onShow();
}
