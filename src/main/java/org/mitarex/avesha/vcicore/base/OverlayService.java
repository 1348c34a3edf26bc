package org.mitarex.avesha.vcicore.base;

import android.app.Notification;
import android.app.Service;

import org.mitarex.avesha.vcicore.util.NotificationHelper;

/**
 * Service that hosts overlay views (OverlayView) in the WindowManager. While an overlay shows, the
 * service posts the notification that createNotification builds for the overlay's id: as its
 * foreground notification, or, for an overlay that is not interactive, as a plain one.
 */
public abstract class OverlayService extends Service {

	/**
	 * Returns the notification for the overlay with this id, or null when none is needed.
	 */
	protected abstract Notification createNotification(int id);

	public void startForegroundById(int id, boolean notifyOnly) {
		Notification notification = createNotification(id);
		if (notification == null) {
			return;
		}
		if (notifyOnly) {
			NotificationHelper.notifyById(getApplicationContext(), id, notification);
		} else {
			startForeground(id, notification);
		}
	}

	public void stopNotification(int id, boolean notifyOnly) {
		if (notifyOnly) {
			NotificationHelper.dismissNotification(getApplicationContext(), id);
		} else {
			stopForeground(true);
		}
	}
}
