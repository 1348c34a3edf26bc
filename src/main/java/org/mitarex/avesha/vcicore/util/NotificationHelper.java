/*
 * Builds and posts the app's notifications, all on the "VCI_MAIN" channel: incoming call, transfer
 * progress, upload and download results, error and gift notices, and a cached ongoing
 * notification. Most show methods go through the private showNotification, which adds the app name
 * as title, a fallback launcher icon, big-text style and LED settings, then posts through
 * notifyById under a fixed id. For progress, buildTransferProgressBuilder returns a builder that
 * the caller keeps and passes to updateProgress at each step. On Android O and later the channel
 * must exist before these notifications can appear, so createMainChannel has to run first.
 */
package org.mitarex.avesha.vcicore.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.SetAsVideoToneActivity;
import org.mitarex.avesha.vcicore.SettingsActivity;
import org.mitarex.avesha.vcicore.analytics.AddVariant;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.videocallid.R;

import unnamed.MainActivityNavigator;

public final class NotificationHelper {
	private static final String TAG = "NotificationHelper";
	/**
	 * Shared static cache for getOngoingNotification; clearCachedNotification resets it so the
	 * next call builds a new one.
	 */
	private static Notification cachedNotification;

	private NotificationHelper() {
	}

	/**
	 * Picks the icon and start text in buildTransferProgressBuilder; any value other than UPLOAD
	 * gets the download icon and text.
	 */
	public enum NotificationType {
		UPLOAD,
		DOWNLOAD,
	}

	/**
	 * The contact name becomes the title and the phone number the text, and the photo is the large
	 * icon only when one exists. The notification is returned, not posted, so the caller chooses
	 * the id.
	 */
	public static Notification buildIncomingCallNotification(Context appContext, CallerInfo callerInfo) {
		String title = appContext.getString(R.string.incoming_call);
		CharSequence caller = callerInfo.getContactName();
		CharSequence opNameNumber = callerInfo.getPhoneNumber();
		Bitmap callerImage = callerInfo.getContactPhoto(false);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "VCI_MAIN");
		builder.setSmallIcon(android.R.drawable.stat_sys_phone_call);
		builder.setTicker(title);
		builder.setContentTitle(caller);
		builder.setContentText(opNameNumber);
		builder.setWhen(System.currentTimeMillis());

		if (null != callerImage) {
			builder.setLargeIcon(callerImage);
		}

		// A tap sends an ACTION_CLOSE_SYSTEM_DIALOGS broadcast rather than opening an activity.
		// This is the same PendingIntent that createCloseDialogsIntent makes.
		PendingIntent intent = PendingIntent.getBroadcast(appContext, 0,
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(intent);

		return builder.build();
	}

	/**
	 * Not auto-cancelled, and the bar is determinate because the indeterminate flag is false. When
	 * largeIcon is null, the launcher icon is decoded and used instead.
	 */
	private static NotificationCompat.Builder buildProgressBuilder(
			Context appContext,
			int smallIcon,
			String startMessage,
			String opName,
			int max,
			int progress,
			Bitmap largeIcon) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "VCI_MAIN");
		builder.setAutoCancel(false);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(smallIcon);
		if (null != largeIcon) {
			builder.setLargeIcon(largeIcon);
		} else {
			Resources res = appContext.getResources();
			largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
			builder.setLargeIcon(largeIcon);
		}
		builder.setContentTitle(startMessage);
		builder.setContentText(opName);
		builder.setProgress(max, progress, false);
		return builder;
	}

	/**
	 * Returns the builder unposted; the caller posts it and later steps through updateProgress
	 * under an id of its own. Example: UPLOAD with max 100 and progress 0 gives the upload icon,
	 * the upload start text as title, opName as text and an empty bar.
	 */
	public static NotificationCompat.Builder buildTransferProgressBuilder(
			Context appContext,
			NotificationType notificationType,
			String opName,
			int max,
			int progress,
			Bitmap largeIcon) {

		Resources res = appContext.getResources();
		int smallIcon;
		String startMessage;

		if (notificationType == NotificationType.UPLOAD) {
			smallIcon = android.R.drawable.stat_sys_upload;
			startMessage = res.getString(R.string.aws_tray_upload_start);
		} else {
			smallIcon = android.R.drawable.stat_sys_download;
			startMessage = res.getString(R.string.aws_tray_download_start);
		}

		return buildProgressBuilder(appContext, smallIcon, startMessage, opName, max, progress, largeIcon);
	}

	public static void clearCachedNotification() {
		cachedNotification = null;
	}

	/**
	 * Runs only on API 26 and above, where channels exist. Creating a channel whose id already
	 * exists does not replace its importance or sound.
	 */
	public static void createMainChannel(Context appContext) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String name = appContext.getString(R.string.notification_main_channel_name);
			String description = appContext.getString(R.string.notification_main_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel("VCI_MAIN", name, importance);
			mChannel.setDescription(description);
			// The channel has no sound, so showNotification adds the default sound only below O.
			mChannel.setSound(null, null);
			NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);
			if (null != notificationManager) {
				notificationManager.createNotificationChannel(mChannel);
			}
		}
	}

	public static void dismissNotification(Context appContext, int notificationId) {
		cancelNotificationById(appContext, notificationId);
	}

	/**
	 * Posts an auto-cancelling notification. startMessage is the ticker, message is the body and
	 * the app name is the title. A null pendingIntent is replaced by one for an empty Intent, so a
	 * content intent is always set.
	 */
	private static void showNotification(Context appContext, int notificationId, int smallIcon, String startMessage, String message,
			int ledColor, PendingIntent pendingIntent, Bitmap largeIcon) {
		String subject = appContext.getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "VCI_MAIN");
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(smallIcon);

		if (null != largeIcon) {
			builder.setLargeIcon(largeIcon);
		} else {
			Resources res = appContext.getResources();
			largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
			builder.setLargeIcon(largeIcon);
		}

		builder.setTicker(startMessage);
		builder.setContentText(message);
		builder.setContentTitle(subject);

		if (null == pendingIntent) {
			pendingIntent = PendingIntent.getActivity(appContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		}
		builder.setContentIntent(pendingIntent);

		// The big-text style repeats the message so a long text can be expanded in full.
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(message);
		style.setBigContentTitle(subject);

		builder.setStyle(style);

		Notification notification = builder.build();
		// LED on for 5 ms and off for 2 ms in ledColor. On O and later the channel governs lights
		// and sound, so these fields and the sound default below take effect on older versions.
		notification.ledARGB = ledColor;
		notification.ledOffMS = 2;
		notification.ledOnMS = 5;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Posting under an id that is already shown replaces that notification.
		notifyById(appContext, notificationId, notification);
	}

	/**
	 * Built once from the first caller's context, then the same instance is returned until
	 * clearCachedNotification is called.
	 */
	public static Notification getOngoingNotification(Context appContext) {
		if (null == cachedNotification) {
			cachedNotification = buildOngoingNotification(appContext);
		}
		return cachedNotification;
	}

	public static void notifyById(Context appContext, int notificationId, Notification notification) {
		NotificationManagerCompat.from(appContext).notify(notificationId, notification);
	}

	private static void cancelNotificationById(Context appContext, int notificationId) {
		NotificationManagerCompat.from(appContext).cancel(notificationId);
	}

	/**
	 * Changes the caller's builder in place, then builds and reposts it under the same id, so the
	 * shown bar updates rather than a new notification appearing. Example: max 100 and progress 40
	 * shows the bar at 40%.
	 */
	public static void updateProgress(Context appContext, int notificationId,
			NotificationCompat.Builder builder, int max, int progress) {
		builder.setProgress(max, progress, false);
		Notification notification = builder.build();
		notifyById(appContext, notificationId, notification);
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK to the caller's own intent object. The notice goes under id
	 * 3258, which dismissPermissionNotice cancels, with the permission message as both ticker and
	 * text.
	 */
	private static void showPermissionError(Context appContext, Intent clickIntent) {
		String message = appContext.getString(R.string.msg_no_have_runtime_permission);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int iconId = android.R.drawable.stat_notify_error;

		int ledColor = Color.RED;
		// With FLAG_UPDATE_CURRENT, an existing matching PendingIntent with request code 0 takes
		// this intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				appContext,
				0,
				clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		showNotification(appContext,
				3258,
				iconId, message, message,
				ledColor, pendingIntent, null);
	}

	/**
	 * Posts the same id-3258 permission notice as showPermissionError, with a tap opening the
	 * intent from MainActivityNavigator.
	 */
	public static void showGenericError(Context appContext) {
        Intent intent = MainActivityNavigator.createStarterIntent(appContext);
        showPermissionError(appContext, intent);
	}

	/**
	 * Posted once, when signing up grants the free days.
	 */
	public static void showGiftNotification(Context appContext) {
		String text = appContext.getString(R.string.msg_gift_notification);
		// Id 3263, app icon, green LED, and the default empty-Intent tap action from
		// showNotification.
		showNotification(appContext,
				3263,
				R.drawable.stat_app_icon, text, text,
				Color.GREEN, null, null);
	}

	/**
	 * Cancels id 3258, the one posted by showPermissionError and showGenericError.
	 */
	public static void dismissPermissionNotice(Context appContext) {
		dismissNotification(appContext, 3258);
	}

	public static PendingIntent createCloseDialogsIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0,
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Ongoing, so the user cannot swipe it away, and a tap opens MainActivity. It is only built
	 * here; getOngoingNotification's caller posts it.
	 */
	private static Notification buildOngoingNotification(Context appContext) {
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(appContext, "VCI_MAIN");
		builder.setOngoing(true);

		String title = appContext.getString(R.string.app_name);
		builder.setContentTitle(title);
		builder.setTicker(title);
		builder.setSmallIcon(R.drawable.stat_app_icon);

		Intent intent = MainActivity.createIntent(appContext);

		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);
		return builder.build();
	}

	/**
	 * Contacts could not be encrypted or decrypted for sync; tapping opens the settings, where the
	 * personal crypto key is set. Id 3262.
	 */
	public static void showCryptoError(Context appContext) {
		String message = appContext.getString(R.string.msg_crypto_error);
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
				SettingsActivity.createIntent(appContext).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		showNotification(appContext, 3262, android.R.drawable.stat_notify_error, message, message,
				Color.RED, pendingIntent, null);
	}

	/**
	 * Upload success and upload error share id 3253, so whichever comes later replaces the other.
	 * The same text serves as ticker and body.
	 */
	public static void showUploadSuccess(Context appContext) {

		String text = appContext.getString(R.string.aws_tray_upload_succes);
		String subject = text;
		int iconId = android.R.drawable.stat_sys_upload_done;

		int ledColor = Color.GREEN;
		showNotification(appContext,
				3253,
				iconId, text, subject,
				ledColor, null, null);
	}

	/**
	 * The fixed upload-error string is the ticker, and the caller's message is the body.
	 */
	public static void showUploadError(Context appContext, String message) {
		String subject = appContext.getString(R.string.aws_tray_upload_error);
		int iconId = android.R.drawable.stat_notify_error;

		int ledColor = Color.RED;
		showNotification(appContext,
				3253,
				iconId, subject, message,
				ledColor, null, null);
	}

	/**
	 * Shares id 3255 with showDownloadSuccess.
	 */
	public static void showDownloadError(Context appContext, String message) {
		String subject = appContext.getString(R.string.aws_tray_download_error);
		int iconId = android.R.drawable.stat_notify_error;

		int ledColor = Color.RED;

		showNotification(appContext,
				3255,
				iconId, subject, message,
				ledColor, null, null);

	}

	/**
	 * A tap opens SetAsVideoToneActivity for the downloaded file, tagged DownloadedAndNotifyClick.
	 * A null largeIcon falls back to the launcher icon, and id 3255 replaces any download error
	 * shown.
	 */
	public static void showDownloadSuccess(Context appContext, Uri fileUri, Bitmap largeIcon) {
		Intent intent = SetAsVideoToneActivity.createIntent(appContext,
				fileUri, AddVariant.DownloadedAndNotifyClick);
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String text = appContext.getString(R.string.aws_tray_download_succes);
		String subject = text;
		int iconId = android.R.drawable.stat_sys_download_done;

		int ledColor = Color.GREEN;

		showNotification(appContext,
				3255,
				iconId, text, subject,
				ledColor, pendingIntent, largeIcon);
	}
}
