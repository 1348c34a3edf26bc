package unnamed;

import android.content.Context;

/**
 * Static entry points that delegate to UsageAccessMonitor.
 */
public final class UsageAccessHelper {

    private final UsageAccessMonitor monitor;

    private UsageAccessHelper(Context context) {
        monitor = new UsageAccessMonitor(context);
    }

    public static void openUsageAccessSettings(Context context) {
        UsageAccessMonitor.openUsageAccessSettings(context);
    }

    public static boolean hasUsageAccess(Context context) {
        return UsageAccessMonitor.hasUsageAccess(context);
    }

}
