package unnamed;

import android.content.Context;

import org.mitarex.avesha.videocallid.R;

/**
 * Do-not-disturb access, to silence and restore the phone's ringer around the app's ringtone.
 */
final class NotificationStep extends PermissionStep {

    private NotificationStep() {
        super("notification", R.id.wizard_page_notification);
    }

    static NotificationStep newInstance() {
        return new NotificationStep();
    }

    @Override
    boolean isGranted(Context context) {
        return PermissionHelper.isNotificationPolicyGranted(context);
    }

    @Override
    void request(WizardContainer container) {
        container.startActivityForResult(SettingsIntents.createNotificationPolicyIntent(getContext()), REQUEST_CODE);
    }
}
