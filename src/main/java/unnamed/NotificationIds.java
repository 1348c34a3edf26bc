package unnamed;

/**
 * Notification ids of the background jobs. The other notifications use their ids as literals,
 * from 3252 up; these two keep clear of them.
 */
public final class NotificationIds {
    private NotificationIds() {
    }

    public static final int GOOGLE_PLUS_DOWNLOAD = 3260;
    public static final int SYNC_FRIENDS = 3261;
}
