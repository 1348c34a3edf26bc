/*
 * Checks runtime and special permissions, lists the missing ones with description strings, and
 * turns a permission request result into one of three callback outcomes. filterUngranted underlies
 * most checks and returns the permissions that are not granted, in input order;
 * getMissingPermissions applies it to AppConfig.permissions. Overlays, settings writes, battery
 * optimization, usage access and notification policy each have their own check, and several of
 * these treat older Android versions as granted.
 */
package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.videocallid.R;

/**
 * Helper for runtime permissions.
 */
public final class PermissionHelper {

    private PermissionHelper() {

    }

    @NonNull
    public static String[] getMissingPermissions(Context ctx){
        return filterUngranted(ctx,AppConfig.permissions);
    }

    @NonNull
    public static String[] filterUngranted(Context ctx, String... permissions) {
        // Keeps input order; an empty input gives an empty array rather than null.
        List<String> list = new ArrayList<>(permissions.length);
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                list.add(perm);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Permission result callback.
     */
    public interface PermissionCallback {

        void onGranted();

        void onDenied();

        void onPermanentlyDenied();
    }

    public static void handlePermissionResult(@NonNull BaseActivity act, int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults, final PermissionCallback callback) {

        // Results for other request codes are ignored and no callback runs.
        if (requestCode == PermissionStep.REQUEST_CODE) {

            // Both arrays empty is treated as a plain denial.
            if (permissions.length == 0 && grantResults.length == 0) {
                callback.onDenied();
                return;
            }

            List<String> ungranted = new ArrayList<>();
            // Starts true and is ANDed with the rationale flag of each denied permission, so a
            // single denial without rationale makes the outcome permanent; two denials with
            // rationale true and false give onPermanentlyDenied.
            boolean shouldShowRationale = true;
            // Indexes permissions by grantResults positions, so both arrays are expected to have
            // the same length.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[i]);
                    ungranted.add(permission);
                    shouldShowRationale &= showRationale;
                }
            }

            if (ungranted.size() > 0) {
                if (shouldShowRationale) {
                    callback.onDenied();
                } else {
                    callback.onPermanentlyDenied();
                }
            } else {
                callback.onGranted();
            }

        }
    }

    public static boolean hasMissingPermissions(@NonNull Context ctx) {

        // Before Android M permissions are granted at install, so nothing is reported missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] missing = getMissingPermissions(ctx);
            return missing.length > 0;
        }

        return false;
    }

    /**
     * Returns the missing permissions paired with a description resource id for each, or null when
     * none are missing or before Android M; permissionDescription throws for any missing
     * permission outside its known set.
     */
    @Nullable
    public static Pair<String[], int[]> buildPermissionRequest(@NonNull Context ctx) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] missing = getMissingPermissions(ctx);
            int count = missing.length;
            if (count > 0) {
                int[] titles = new int[count];
                for (int i = 0; i < count; i++) {
                    titles[i] = permissionDescription(missing[i]);
                }
                return new Pair<>(missing, titles);
            }
        }

        return null;
    }

    public static boolean canDrawOverlays(Context ctx) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // From O_MR1 on, the settings result is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(ctx);
        }

        if (Settings.canDrawOverlays(ctx)) {
            return true;
        }

        // Settings.canDrawOverlays may be unreliable here, so try to actually add an overlay view
        try {
            WindowManager mgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (null == mgr) {
                return false;
            }

            View viewToAdd = new View(ctx);
            // Builds a zero-size, non-focusable, non-touchable, transparent view that uses the
            // overlay window type from O on and the system alert type before it; if addView
            // throws, the method returns false, otherwise the view is removed right away.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);

            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        return false;
    }

    public static boolean canWriteSettings(Context ctx) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(ctx);
        } else {
            // Before M, WRITE_SETTINGS is checked like an ordinary permission.
            return filterUngranted(ctx, Manifest.permission.WRITE_SETTINGS).length == 0;
        }

    }

    public static boolean hasWriteStoragePermission(@NonNull Context ctx) {
        return filterUngranted(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE).length == 0;
    }

    public static boolean isIgnoringBatteryOptimizations(@NonNull Context ctx) {
        // LOLLIPOP_MR1 and older report true; on newer versions a missing PowerManager gives
        // false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PowerManager pm = ctx.getSystemService(PowerManager.class);
            if (null != pm) {
                if (pm.isIgnoringBatteryOptimizations(
                        ctx.getPackageName())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public static boolean hasPhonePermission(@NonNull Context ctx) {
        // READ_CALL_LOG is checked from Jelly Bean on, and READ_CONTACTS before that.
        return filterUngranted(ctx, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_CONTACTS).length == 0;
    }

    public static boolean hasContactsPermission(@NonNull Context ctx) {
        return filterUngranted(ctx, Manifest.permission.READ_CONTACTS).length == 0;
    }

    public static boolean hasSpecialAccess(Context ctx) {

        // Only versions after KitKat ask UsageAccessHelper; KitKat and older report true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return UsageAccessHelper.hasUsageAccess(ctx);
        }

        return true;
    }

    public static boolean isNotificationPolicyGranted(Context ctx) {
        // Before M this reports true; a missing NotificationManager gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                return notificationManager.isNotificationPolicyAccessGranted();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    static Integer permissionDescription(String permission) {

        // 0 means no match, because valid resource ids are non-zero; for example CAMERA falls
        // through the switch and ends in IllegalArgumentException.
        int description = 0;
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                description = R.string.wizard_permission_description_group_storage;
                break;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.READ_CALL_LOG:
                description = R.string.wizard_permission_description_group_phone;
                break;
            case Manifest.permission.READ_CONTACTS:
                description = R.string.wizard_permission_description_group_contacts;
                break;
        }
        if (description != 0) {
            return description;
        }
        throw new IllegalArgumentException("Can't find descriptions for permission: " + permission);
    }
}
