package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import org.mitarex.avesha.videocallid.R;

/**
 * Tells what the app's ongoing notification is for; the context must be an activity.
 */
public final class NotificationDescriptionDialog {
    private NotificationDescriptionDialog() {
    }

    public static void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_notification_description)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
