/*
 * Opens the app's store listing and composes support emails through implicit intents. Every intent
 * gets the new-task and new-document flags, so it can be started from a non-activity context. A
 * missing handler is caught and logged instead of thrown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.mitarex.avesha.videocallid.R;

public final class IntentHelper {

    private IntentHelper() {

    }

    private static Intent createViewIntent(String prefix, String name) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + name));
        applyIntentFlags(intent);

        return intent;
    }

    public static void openStorePage(Context ctx) {
        openStoreListing(ctx, ctx.getPackageName());
    }

    public static void sendProblemReport(Context ctx, Optional<String> devKey) {
        String subj = ctx.getString(R.string.troubleshoot_problems);
        StringBuilder sb = new StringBuilder();
        devKey.ifPresent((key) -> {
            // The device line is added only when a key is present; the body then holds the app
            // version, a blank line and a prompt asking for a description.
            sb.append("Device id: ").append(key).append(LINE_SEPARATOR);
        });
        String body = sb.append("App version: ").append(AppInfoUtils.getVersionName(ctx)).append(LINE_SEPARATOR)
                .append(LINE_SEPARATOR).append(ctx.getString(R.string.please_describe_problem)).append(LINE_SEPARATOR)
                .toString();
        sendEmail(ctx, subj, body);
    }

    /**
     * Platform line separator placed between body lines.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static void openStoreListing(Context ctx, String pack) {
        try {
            // Tries the market scheme first; if no app handles it, falls back to the web listing,
            // and if that also fails, nothing opens and both errors are logged.
            ctx.startActivity(createViewIntent("market://details?id=", pack));
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(e);
            try {

                ctx.startActivity(createViewIntent("http://play.google.com/store/apps/details?id=", pack));
            } catch (ActivityNotFoundException e2) {
                LogUtils.logError(e2);
            }
        }

    }

    public static void sendEmail(Context ctx, String subj, String txt) {

        String developerEmail = ctx.getString(R.string.developer_email);

        Intent intent = new Intent(Intent.ACTION_SEND);
        applyIntentFlags(intent);
        // The message/rfc822 type asks for apps that handle email; the single recipient is the
        // developer address from resources.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subj);
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{developerEmail});
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(e);
        }
    }

    @SuppressLint("InlinedApi")
    private static void applyIntentFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int i = Build.VERSION.SDK_INT;

        // FLAG_ACTIVITY_NEW_DOCUMENT is added on every version, with the lint warning for newer
        // API constants suppressed on this method.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);


    }

}
