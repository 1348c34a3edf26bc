package unnamed;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends numbered app events as analytics hits: the number is the action, with an optional
 * category (default "Event") and label.
 */
public final class EventTracker {
    private static final EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public void logEvent(int eventId, String category, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category != null ? category : "Event")
                .setAction(String.valueOf(eventId));
        if (label != null) {
            builder.setLabel(label);
        }
        AnalyticsHelper.getInstance().tracker.send(builder.build());
    }
}
