/*
 * Works out which app package is currently in the foreground, choosing one of three strategies by
 * platform level and usage access. getForegroundPackage picks a strategy, each private helper
 * returns an AppInfo or null, and only the package name is handed back. The usage-stats helper
 * reads foreground events from the last ten seconds and falls back to per-package usage stats; the
 * process-info helper reads a hidden process state through reflection; the oldest path asks
 * ActivityManager for its top running task. No state is kept between calls.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.usage.UsageEvents;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ForegroundApp {
    private ForegroundApp() { }
    
    /**
     * Gets the currently visible package name.
     * 
     * Above API level 22 with usage access, usage stats are queried.
     * Above API level 19, running process info is inspected via reflection.
     * Otherwise, getRunningTasks() is used.
     * 
     * @param context
     * @return The name of the running package, or null
     */
    public static @Nullable String getForegroundPackage(@NonNull Context context) {
        final AppInfo foregroundInfo;
        
        // SDK_INT above 22 means API 23 or later. Example: API 23 with usage access takes the
        // usage-stats path; API 23 without it fails this test and, being above 19, takes the
        // process-info path; API 21 also goes to process info; API 19 goes to running tasks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && PermissionHelper.hasSpecialAccess(context)) {
            foregroundInfo = getForegroundFromUsageStats(context);
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            foregroundInfo = getForegroundFromProcessInfo(context);
        }
        else {
            foregroundInfo = getForegroundFromActivityManager(context);
        }
        
        return (foregroundInfo != null) ? foregroundInfo.packageName : null;
    }
    
    /**
     * Uses ActivityManager.getRunningTasks() to find the top task.
     * 
     * @param context
     * @return The top task's info, or null
     */
    @Nullable
    private static AppInfo getForegroundFromActivityManager(Context context) {
        final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return null;
        }

        // Asks for at most one task, the one most recently brought to the front, so index 0 is the
        // top task when the list is non-empty.
        final List<RunningTaskInfo> apps = am.getRunningTasks(1);

        if (apps != null && apps.size() > 0) {
            final RunningTaskInfo appinfo = apps.get(0);

            if (appinfo != null) {
                return new AppInfo(appinfo);
            }
        }

        return null;
    }

    /**
     * Uses UsageStats.
     * 
     * @param context
     * @return The currently visible top-level package info, or null if not available.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Nullable
    private static AppInfo getForegroundFromUsageStats(Context context) {
        final UsageStatsManager sUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);

        if (sUsageStatsManager != null) {
            final long endTime = System.currentTimeMillis();
            // Only activity from the last 10,000 ms (ten seconds) is considered, so an app that
            // has stayed in front longer with no new event is left to the usage-stats fallback.
            final long beginTime = endTime - 10 * 1000L;
            // TreeMap keeps timestamps in ascending order, so lastKey() is the newest event; two
            // events with the same timestamp overwrite each other, keeping the later one read.
            final SortedMap<Long, Event> sortedEvents = new TreeMap<Long, Event>();
            final UsageEvents events = sUsageStatsManager.queryEvents(beginTime, endTime);
            Event sUsageEvent = new Event();
            
            while (events.getNextEvent(sUsageEvent)) {
                if (sUsageEvent.getEventType() == Event.MOVE_TO_FOREGROUND) {
                    sortedEvents.put(sUsageEvent.getTimeStamp(), sUsageEvent);
                    // getNextEvent fills in the passed Event rather than returning a new one, so a
                    // fresh Event is needed after one is stored; reusing it would make every map
                    // entry hold the last event read.
                    sUsageEvent = new Event();
                }
            }

            if (sortedEvents.size() > 0) {
                return new AppInfo(sortedEvents.get(sortedEvents.lastKey()));
            }
            else {
                // When no foreground event fell inside the window, the entry with the newest
                // last-used time from the aggregated stats is taken instead; it carries no class
                // name.
                final SortedMap<Long, UsageStats> sortedStats = new TreeMap<Long, UsageStats>();
                final List<UsageStats> stats = sUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
                
                for (final UsageStats usageStats : stats) {
                    sortedStats.put(usageStats.getLastTimeUsed(), usageStats);
                }

                if (sortedStats.size() > 0) {
                    return new AppInfo(sortedStats.get(sortedStats.lastKey()));
                }
            }
        }

        return null;
    }

    /**
     * Uses reflection to access the relevant RunningAppProcessInfo fields and constants
     * not available through the public API.
     * 
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    private static AppInfo getForegroundFromProcessInfo(Context context) {
        try {
            // processState and PROCESS_STATE_TOP are read by reflection; if either is absent or
            // inaccessible, the exception is caught below and the method returns null. The
            // constant is static, hence getInt(null).
            final Field processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
            final Field topConstant = ActivityManager.class.getDeclaredField("PROCESS_STATE_TOP");
            final int constantValue = topConstant.getInt(null);
            
            final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            RunningAppProcessInfo topInfo;
            
            if (am != null) {
                final List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
                
                if (apps == null) {
                    return null;
                }
                
                topInfo = null;
                
                for (final RunningAppProcessInfo appinfo : apps) {
                    // A process qualifies only if it has foreground importance, no specific
                    // importance reason, and a hidden state equal to the top value; the first such
                    // process in list order wins.
                    if ((appinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && 
                        (appinfo.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) && 
                        (processStateField.getInt(appinfo) == constantValue)) {
                        
                        topInfo = appinfo;
                        break;
                    }
                }
            }
            else {
                topInfo = null;
            }
            
            if (topInfo != null && topInfo.pkgList != null) {
                if (topInfo.pkgList.length > 0) {
                    // A process can host several packages; only the first in pkgList is reported,
                    // and an empty or null list yields null.
                    return new AppInfo(topInfo.pkgList[0]);
                }
            }
        } catch (Exception e) {
            // Any reflection failure simply yields no result.
        }
        
        return null;
    }
    
    
    /**
     * Package name and, where known, class name of the foreground app.
     */
    static class AppInfo {
        final String packageName, className;
        
        AppInfo(ActivityManager.RunningTaskInfo appinfo) {
            packageName = appinfo.topActivity.getPackageName();
            className = appinfo.topActivity.getClassName();
        }
        
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        AppInfo(UsageEvents.Event event) {
            packageName = event.getPackageName();
            className = event.getClassName();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        AppInfo(UsageStats usageStats) {
            packageName = usageStats.getPackageName();
            className = null;
        }

        AppInfo(String foregroundPackage) {
            packageName = foregroundPackage;
            className = null;
        }
    }
}
