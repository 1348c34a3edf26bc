/*
 * Reads facts about the running app through the platform's package, activity and usage-stats
 * services. getCurrentProcessName asks the activity manager for the process with a matching pid
 * and, if that fails, reads the process's /proc cmdline file. getForegroundApp chooses a query by
 * SDK level. Newer releases use usage events and then usage stats, older ones use the running-task
 * list, and the result is wrapped in a ForegroundApp that holds package and class names. Lookup
 * failures are logged and returned as 0, "" or null. The exception is getPackageInfo, which passes
 * NameNotFoundException on to its caller.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AppInfoUtils {
    private static final String TAG = "bxe";

    private static final List<String> INSTALLER_PACKAGES = Collections.unmodifiableList(
            Arrays.asList(
                    "com.android.vending",  // google
                    "com.amazon.venezia",   // amazon
                    "com.sec.android.app.samsungapps"   // samsung
            ));

    private AppInfoUtils() {
    }

    /**
     * Returns the hashCode of the first signing certificate of this package. It returns 0 when the
     * package isn't found or has no signatures, so callers can't tell that case from a real hash
     * of 0.
     */
    public static int getSigningHash(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = pi.signatures;
            if (sigs.length > 0) {
                return sigs[0].hashCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
        }
        return 0;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static String readCmdline(int pid) {
        BufferedReader reader = null;
        try {
            // Arguments in /proc/<pid>/cmdline are separated by NUL bytes. ISO-8859-1 maps each
            // byte to exactly one char, so decoding can't fail.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
            int ch;
            StringBuilder processName = new StringBuilder();
            // read() returns 0 at the first NUL and -1 at end of file, so only the first argument,
            // the process name, is kept; for example "com.app:remote\0--flag" yields
            // "com.app:remote".
            while ((ch = reader.read()) > 0) {
                processName.append((char) ch);
            }
            return processName.toString();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            FileUtils.closeQuietly(reader);
        }
        // Reached only after an exception was logged; the finally block closes the reader on both
        // paths.
        return null;
    }

    /**
     * Scans the running app processes in order and returns null if the list is null or no entry
     * has this pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = getPackageInfo(context);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
            // An empty string, not null, signals that the lookup failed.
            return "";
        }
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        // Flags 0 requests only the basic package fields, without signatures or components.
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = getProcessName(context, pid);
        // Falls back to /proc when the activity manager doesn't list this process; the result is
        // still null if both lookups fail.
        if (processName == null) {
            processName = readCmdline(pid);
        }
        return processName;
    }

    /**
     * 获取前台正在活动的应用信息.
     *
     * <p>
     * SDK_INT 大于 19 时通过 {@link UsageStatsManager} 查询最近 10 秒内的 MOVE_TO_FOREGROUND 事件，
     * 没有事件时退回到同一时段内最近使用的 {@link UsageStats}；
     * 否则需要 GET_TASKS 权限，通过 {@link ActivityManager#getRunningTasks(int)} 查询.
     *
     * @return class name and package name of foreground activity, or null
     */
    @Deprecated
    public static ForegroundApp getForegroundApp(Context context) {
        // The test is strictly above KITKAT (19), so API 20 devices also take the usage-stats
        // path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return getForegroundAppLollipop(context);
        } else {
            return getForegroundAppLegacy(context);
        }
    }

    private static ForegroundApp getForegroundAppLegacy(Context context) {
        // If GET_TASKS isn't granted, returns null without querying anything.
        if (context.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS) == PackageManager.PERMISSION_GRANTED) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asking for one task gets the most recent one, and its topActivity feeds
            // ForegroundApp.
            List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                RunningTaskInfo info = runningTasks.get(0);
                if (info != null) {
                    return new ForegroundApp(info);
                }
            }
        }
        return null;
    }

    @SuppressLint("WrongConstant")
    @TargetApi(21)
    private static ForegroundApp getForegroundAppLollipop(Context context) {
        // The service is looked up by its string name, and the lint suppression allows that
        // literal.
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        long currentTime = System.currentTimeMillis();
        // The query window is the last 10000 ms, ending now.
        long beginTime = currentTime - 10000;
        SortedMap sortedEvents;
        UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, currentTime);
        sortedEvents = new TreeMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // getNextEvent fills the passed object in place, so a fresh Event is allocated
                // after each stored one; otherwise every map entry would point to the same
                // overwritten object. Events with equal timestamps replace one another.
                sortedEvents.put(event.getTimeStamp(), event);
                event = new UsageEvents.Event();
            }
        }
        if (sortedEvents.size() > 0) {
            // The TreeMap orders entries by timestamp, so lastKey picks the latest foreground
            // move; with events at 1000 and 4000 ms, the 4000 ms event wins.
            return new ForegroundApp((UsageEvents.Event) sortedEvents.get(sortedEvents.lastKey()));
        }
        final SortedMap runningTask = new TreeMap<>();
        // Fallback when there are no foreground events: stats are keyed by last-used time, and the
        // most recently used package is returned without a class name.
        for (Object stats : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, currentTime)) {
            UsageStats usageStats = (UsageStats) stats;
            runningTask.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (runningTask.size() > 0) {
            return new ForegroundApp((UsageStats) runningTask.get(runningTask.lastKey()));
        }
        // Null when the window contains neither foreground events nor usage stats.
        return null;
    }

    @Deprecated
    public static final class ForegroundApp {
        public final String packageName;
        public final String className;

        ForegroundApp(RunningTaskInfo info) {
            packageName = info.topActivity.getPackageName();
            className = info.topActivity.getClassName();
        }

        @TargetApi(21)
        ForegroundApp(UsageEvents.Event event) {
            packageName = event.getPackageName();
            className = event.getClassName();
        }

        @TargetApi(21)
        public ForegroundApp(UsageStats usageStats) {
            packageName = usageStats.getPackageName();
            className = null;
        }
    }
}
