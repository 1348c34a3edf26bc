package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import java.io.File;
import java.util.Locale;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.videocallid.R;

/**
 * Application key-value preferences stored in SharedPreferences opened with MODE_MULTI_PROCESS
 */
public final class AppPreferences {

    /**
     * Every accessor reopens the store through getPrefs, so instances hold no state.
     */
    private AppPreferences() {}

    public static AppPreferences createInstance() {
        return new AppPreferences();
    }

    /**
     * The context argument is not used; the value goes to the shared store.
     */
    public static void setPromptFillAtFirstStart(Context context, boolean value) {
        putBoolean("prompt-fill-at-first-start", value);
    }

    /**
     * apply() commits in memory at once and writes to disk in the background.
     */
    private void putString(String name, String value) {
        final SharedPreferences prefs = getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static void setPermissionStepSkipped(String stepName, boolean skip) {
        putBoolean(permissionStepKey(stepName), skip);
    }

    public static boolean isPromptFillAtFirstStart(Context context) {
        return getPrefs().getBoolean("prompt-fill-at-first-start", true);
    }

    public static String getDefaultRingtone(Context context) {
        return getPrefs().getString("default-ringtone", "");
    }

    private String getString(String name, String defValue) {
        return getPrefs().getString(name, defValue);
    }

    public static void setShowNotificationDescription(Context context, boolean value) {
        putBoolean("show_notification_description", value);
    }

    public static void putBoolean(String name, boolean value) {
        final SharedPreferences prefs = getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static void setAwsUserAlignmentUploadRules(boolean value) {
        putBoolean("aws-user-alignment-upload-rules", value);
    }

    public static boolean isPermissionStepSkipped(String stepName) {
        return getPrefs().getBoolean(permissionStepKey(stepName), false);
    }

    public static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * Builds one key per step, for example "camera" gives "skip_permission_step_camera". Unknown
     * steps default to not skipped.
     */
    private static String permissionStepKey(String stepName) {
        return String.format(Locale.getDefault(), "skip_permission_step_%s", stepName);
    }

    public static void setShowNotSupportOs(boolean value) {
        putBoolean("show_not_support_os", value);
    }

    /**
     * The key must stay spelled exactly as written, or values already stored can no longer be
     * read.
     */
    public static boolean isRotateSensorMute() {
        return getPrefs().getBoolean("rotate-sernsor-mute", false);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        return getPrefs().getBoolean(name, defaultValue);
    }

    public static boolean isShowTalkScreen() {
        return getPrefs().getBoolean("show-talk-screen", false);
    }

    public static boolean isShowTalkScreenNotif() {
        return getPrefs().getBoolean("show-talk-screen-notif", false);
    }

    /**
     * These choices are stored as strings and default to "0".
     */
    public static String getVariantAnswer() {
        return getPrefs().getString("variant-answer", "0");
    }

    public static String getVariantDecline() {
        return getPrefs().getString("variant-decline", "0");
    }

    public static String getSelectFileMode() {
        return getPrefs().getString("select_file_mode", "0");
    }

    public static boolean isAwsUserAlignmentUploadRules() {
        return getPrefs().getBoolean("aws-user-alignment-upload-rules", false);
    }

    public static boolean isShowNotificationDescription() {
        return getPrefs().getBoolean("show_notification_description", true);
    }

    public static boolean isShowNotSupportOs() {
        return getPrefs().getBoolean("show_not_support_os", true);
    }

    /**
     * Opens "<package>_preferences" under the application context, for example "a.b_preferences",
     * in multi-process mode. It depends on App.getAppContext() being ready.
     */
    private static SharedPreferences getPrefs() {
        final Context context = App.getAppContext();
        final String name = getPreferencesName(context);
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Stores the absolute path. A null dir throws before anything is written.
     */
    public void setDefaultVideoDir(File dir) {
        putString("default-video-dir", dir.getAbsolutePath());
    }

    public void setDefaultRingtone(String value) {
        putString("default-ringtone", value);
    }

    public void setUseRandomVideo(boolean use) {
        putBoolean("use-random-video", use);
    }

    /**
     * The default comes from a string resource. Any text other than "true", ignoring case, gives
     * false.
     */
    public boolean isActiveVci() {
        final Context context = App.getAppContext();
        final Resources res = context.getResources();
        final String def = res.getString(R.string.pref_isActiveDef);
        return getPrefs().getBoolean("is-active-vci", Boolean.parseBoolean(def));
    }

    /**
     * When no directory is stored, falls back to VideoThumbnails.getVideoDir().
     */
    public File getDefaultVideoDir() {
        final String videoDir = getString("default-video-dir", VideoThumbnails.getVideoDir().getAbsolutePath());
        return new File(videoDir);
    }

    public boolean isUseRandomVideo() {
        return getPrefs().getBoolean("use-random-video", false);
    }

    public static class Defaults {

        public static InCallWindowStyle getDefaultWindowStyle() {
            return InCallWindowStyle.getDefaultStyle();
        }

        public static AnswerControl getDefaultAnswerControl() {
            return AnswerControl.getDefault();
        }

        public static int getDefaultBackgroundColor() {
            return Color.BLACK;
        }

        public static int getDefaultForegroundColor() {
            return Color.WHITE;
        }

        public static int getDefaultWindowHeight() {
            return App.getAppContext().getResources().getDimensionPixelSize(R.dimen.incall_window_height_def);
        }

        public static boolean isDefaultDisabled() {
            return false;
        }

        public static boolean isDefaultEnabled() {
            return true;
        }

        public static boolean isDefaultVisible() {
            return true;
        }

        /**
         * The default delay is 1 ms.
         */
        public static long getDefaultDelayMillis() {
            return 1;
        }

    }

}
