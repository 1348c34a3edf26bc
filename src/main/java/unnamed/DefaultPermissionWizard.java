/*
 * Drives the permission setup wizard. It holds the ordered steps and reports whether any of them
 * is still incomplete. A session tracks the first incomplete step as the current one, sends
 * activity and permission results only to that step, and forwards lifecycle callbacks to every
 * step. When advance finds no incomplete step left, the session calls the callback's onFinished.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.vcicore.base.BaseActivity;

public class DefaultPermissionWizard implements NotificationController {
    private final Context context;
    private final List<WizardStep> steps;

    /**
     * The order of the steps decides which pending step is shown first. The list is shared with
     * every session this wizard creates, so the step objects and their state carry over between
     * sessions.
     */
    DefaultPermissionWizard(@NonNull final Context context) {
        this.context = context;
        this.steps = new ArrayList<>(3);
        this.steps.add(AddressBookStep.newInstance());
        this.steps.add(OverlayStep.newInstance());
        this.steps.add(CallScreenStep.newInstance());
        this.steps.add(BatteryStep.newInstance());
        this.steps.add(NotificationStep.newInstance());
        this.steps.add(StorageStep.newInstance());
    }

    @Override
    public WizardSession createSession(@NonNull NotificationController.Callback callback) {
        return new DefaultWizardSession(context, steps, callback);
    }

    /**
     * Returns true while any step reports not completed. The check reads the current state on
     * every call, so granting a permission elsewhere changes the answer.
     */
    @Override
    public boolean needsSetup() {
        for (WizardStep step : steps) {
            if (!step.isCompleted(context)) {
                return true;
            }
        }
        return false;
    }

    /* Package-private */static class DefaultWizardSession implements WizardSession {
        private final Context context;
        private final List<WizardStep> steps;
        /**
         * A weak reference, so the session does not keep the callback's owner alive; if the owner
         * has been collected, finishing notifies no one.
         */
        private final WeakReference<NotificationController.Callback> callback;
        private WizardStep current;

        DefaultWizardSession(Context context, List<WizardStep> steps, NotificationController.Callback callback) {
            this.context = context;
            this.steps = steps;
            this.callback = new WeakReference<NotificationController.Callback>(callback);
            // Picks the first incomplete step in list order; this is null when every step is
            // already done.
            this.current = findPendingStep();
        }

        @Nullable
        private WizardStep findPendingStep() {
            for (WizardStep step : this.steps) {
                if (!step.isCompleted(this.context)) {
                    return step;
                }
            }
            return null;
        }

        private void notifyFinished() {
            NotificationController.Callback callbackRef = callback.get();
            if (callbackRef != null) {
                callbackRef.onFinished();
            }
        }

        /**
         * Also calls onShow on the current step, so every call notifies it again. When no step is
         * pending, it returns the last index, steps.size() - 1; for example, 5 for the six steps.
         */
        @Override
        public int currentIndex() {
            if (current != null) {
                current.onShow();
                return steps.indexOf(current);
            }
            return steps.size() - 1;
        }

        /**
         * Results reach only the current step and are dropped when no step is pending.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (this.current != null) {
                this.current.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (this.current != null) {
                this.current.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        /**
         * Saving state, view creation, creation, resume and destroy reach every step, not only the
         * current one, so each page is set up with the same layout and container.
         */
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            for (WizardStep step : steps) {
                step.onSaveInstanceState(savedInstanceState);
            }
        }

        @Override
        public void onViewCreated(@NonNull View layout, @NonNull WizardContainer container) {
            for (WizardStep step : steps) {
                step.onViewCreated(layout, container);
            }
        }

        /**
         * The step passed in is ignored, and the next step is recomputed from the start of the
         * list. A step that is still incomplete therefore stays current, and an earlier step that
         * has become incomplete again comes back first.
         */
        @Override
        public void advance(WizardStep step) {
            current = findPendingStep();
            if (current == null) {
                notifyFinished();
            }
        }

        @Override
        public void onCreate(@NonNull BaseActivity activity, @Nullable Bundle savedInstanceState) {
            for (WizardStep step : steps) {
                step.onCreate(activity, savedInstanceState);
            }
        }

        @Override
        public void onResume() {
            for (WizardStep step : steps) {
                step.onResume();
            }
        }

        @Override
        public void onDestroy() {
            for (WizardStep step : steps) {
                step.onDestroy();
            }
        }
    }
}
