package unnamed;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's Google Analytics tracker.
 */
public final class AnalyticsHelper {
    private static AnalyticsHelper instance;

    public final Tracker tracker = new Tracker();

    private AnalyticsHelper() {
    }

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }
}
