/*
 * Builds intents that open system settings screens, mostly by putting a "package:<name>" data URI
 * on a settings action so the screen targets one app. openAppDetailsSettings starts the app
 * details screen and tolerates a missing handler, and moveTaskToFrontIfPermitted raises an
 * activity's task. The methods marked TargetApi(23) use settings actions introduced in API 23.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public final class SettingsIntents
{
    private SettingsIntents()
    {
    }
    
    @TargetApi(23)
    public static Intent createOverlayPermissionIntent(@NonNull Context context)
    {
        String packageName = context.getPackageName();
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 
                Uri.parse("package:"+packageName));
    }
    
    public static Intent createAppDetailsIntent(@NonNull String packageName)
    {
        Intent appDetails = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetails.setData(Uri.parse("package:" + packageName));
        return appDetails;
    }

    public static void moveTaskToFrontIfPermitted(Activity activity)
    {
        // Without the REORDER_TASKS permission, or with no ActivityManager, nothing happens; flags
        // 0 requests no extra behavior such as also showing home.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED)
        {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager != null)
            {
                activityManager.moveTaskToFront(activity.getTaskId(), 0);
            }            
        }
    }

    public static void openAppDetailsSettings(@NonNull Context context, @NonNull String packageName)
    {
        try
        {
            // A device with no handler for this screen throws ActivityNotFoundException, which is
            // swallowed so the call becomes a no-op.
            context.startActivity(createAppDetailsIntent(packageName));
        }
        catch(ActivityNotFoundException ignored)
        {
        }
    }

    @TargetApi(23)
    public static Intent createWriteSettingsIntent(@NonNull Context context)
    {
        String packageName = context.getPackageName();
        return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:"+packageName));
    }

    @TargetApi(23)
    public static Intent createNotificationPolicyIntent(@NonNull Context context)
    {
        // This action carries no package data, so it opens the general screen of apps with
        // notification policy access.
        return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
    }

    @SuppressLint("BatteryLife")
    @TargetApi(23)
    public static Intent createIgnoreBatteryOptimizationIntent(@NonNull Context context)
    {
        // The package URI makes the system ask directly to exempt this app from battery
        // optimizations; lint's BatteryLife check flags this action, hence the suppression.
        return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.parse("package:"+context.getPackageName()));
    }
}
