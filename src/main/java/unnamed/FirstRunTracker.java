package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.videocallid.R;

/**
 * Stores the first-run timestamp under "first_run_app" and handles version upgrade steps.
 */
public final class FirstRunTracker extends VersionUpdater {

    private static final String TAG = "byr";

    FirstRunTracker(Context context) {
        super(context);
        // Runs after the base constructor, so getPreferences() is ready here.
        initialize();
    }

    public static String getVersionName() {
        // Plain concatenation, so the result is "2.3.03".
        return "2.3.0" + String.valueOf(3);
    }

    /**
     * Starts from now, so a missing or empty directory yields the current time. Files dated in the
     * future never lower the result.
     */
    private long getOldestFileTime() {
        long result = System.currentTimeMillis();

        final File dir = VideoThumbnails.getVideoDir();
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                final long time = file.lastModified();
                if (time < result) {
                    result = time;
                }
            }
        }

        return result;
    }

    public static String getLicenseKey(Context context) {
        final StringBuilder sb = new StringBuilder();

        sb.append("YOUR_LICENSE_KEY_PART_1");
        sb.append("%key1%YOUR_LICENSE_KEY_PART_2");
        sb.append("%key2%");

        // The two markers are replaced by the pkey1 and pkey2 string resources, in that order.
        return sb.toString().replace("%key1%", context.getString(R.string.pkey1)).replace("%key2%", context.getString(R.string.pkey2));
    }

    private void saveFirstRunTime(long time) {
        SharedPreferences sp = getPreferences();
        final SharedPreferences.Editor spe = sp.edit();
        spe.putLong("first_run_app", time);
        spe.apply();
    }

    private void initialize() {
        recordFirstRun();
    }

    private void recordFirstRun() {
        final SharedPreferences sp = getPreferences();
        // A stored value of 0 means no first run has been recorded.
        if (sp.getLong("first_run_app", 0) == 0) {
            saveFirstRunTime(System.currentTimeMillis());
        }
    }

    @Override
    public int getLatestVersion() {
        return 3;
    }

    @Override
    protected void onVersionChanged(int prevVersion, int newVersion) {
        // Version 0 counts as a fresh install, so the first-run time is reset.
        if (prevVersion == 0) {
            saveFirstRunTime(System.currentTimeMillis());
        }
        if (prevVersion == 1 && newVersion == 2) {
            // The contact-option repair runs off the calling thread. SQLException is only logged.
            new Thread(() -> {
                try {
                    DBHelper.repairContactOptions(getContext());
                } catch (SQLException e) {
                    LogUtils.logError(e);
                }
            }).start();
        }
    }

    /**
     * Returns the recorded first run, or now if none is stored. If the oldest video file is more
     * than 7 days older, that file time is used instead. For example, a first run on day 10 and a
     * file from day 1 gives day 1.
     */
    public long checkVersion() {
        final SharedPreferences sp = getPreferences();
        final long now = System.currentTimeMillis();
        long result = sp.getLong("first_run_app", now);
        final long fileTime = getOldestFileTime();
        if ((result - fileTime) > TimeUnit.DAYS.toMillis(7)) {
            result = fileTime;
        }
        return result;
    }

}
