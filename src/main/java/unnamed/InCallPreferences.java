/*
 * Keeps in-call counters and timestamps in a named key-value store: how often the caller screen
 * was shown and when, when an in-call began, and when device contacts were last reloaded.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

public final class InCallPreferences {
    private final KeyValueStore prefs;

    public InCallPreferences(Context context) {
        prefs = KeyValueStoreFactory.create(context, "InCallPreferences", 1);
    }

    @VisibleForTesting(otherwise = 3)
    static void incrementShowCount(Context context) {
        // Read, increment and write on a new instance; an unset count reads as 0, so the first
        // call stores 1, and the current time is stored with it.
        InCallPreferences preferences = new InCallPreferences(context);
        int count = preferences.getShowCount();
        preferences.prefs.setInt("count-show-videotones", count + 1);
        preferences.prefs.setLong("last-incall-time", System.currentTimeMillis());
    }

    public int getShowCount() {
        return prefs.getInt("count-show-videotones", 0);
    }

    public void setIncallBeginTime(long timeMillis) {
        prefs.setLong("last-incall-begin-time", timeMillis);
    }

    public long getLastChangeDeviceContact() {
        // Returns 0 when never set, which lets ContactCache's first reload pass its throttle.
        return prefs.getLong("last-change-device-contact", 0L);
    }

    public void setLastChangeDeviceContact(long changeTime) {
        prefs.setLong("last-change-device-contact", changeTime);
    }
}
