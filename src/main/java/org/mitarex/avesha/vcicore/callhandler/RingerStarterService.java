/*
 * Shows the caller video for an incoming call, or a preview of a contact's video, from a service.
 * startRinger and startPreview put one extra on an intent and start the service, in the foreground
 * from Android O. onHandleIntent reads the extra, builds a CallerInfo from the database and passes
 * it to handleCallerInfo, which opens the popup overlay or the full activity according to the
 * window style. The PhoneStateManager status ties the steps together: Prepare is set before the
 * intent is sent, and a status back at Idle when the intent runs means the call is over.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.perf.metrics.Trace;

import java.sql.SQLException;

import org.mitarex.avesha.vcicore.base.DBIntentService;
import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.LogUtils;
import unnamed.PerformanceTracer;
import unnamed.VContactDao;
import unnamed.WakeLockManager;

public class RingerStarterService extends DBIntentService {
	private static final String TAG = "RingerStarterService";

	/**
	 * Handle returned by WakeLockManager in onCreate and given back in onDestroy, so the device
	 * stays awake while intents are handled.
	 */
	private int wakeLock;
	
	public RingerStarterService() {
		super(TAG);
	}
	
	/**
	 * Stops the ringer in the overlay service when that service reports a preview on screen;
	 * startPreview calls this before it starts a new preview.
	 */
	public static void showOverlayIfActive(Context context) {
		boolean shown = isOverlayShown(context);
		if (shown) {
			RingerOverlayService.stopRinger(context);
		}
	}

	private static void startServiceCompat(Context context, Intent intent) {
		// From Android O a background app must use startForegroundService, and the service then
		// calls startForeground in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}
	
	public static void startPreview(Context context, String contactId) {
		PhoneStateManager psm = PhoneStateManager.getInstance();
		PhoneStateManager.Status status = psm.getStatus();
		// A preview is only started while no call is in progress.
		if (status != PhoneStateManager.Status.Idle) {
			return;
		}
		showOverlayIfActive(context);
			
		Intent intent = createIntent(context);
		intent.putExtra("preview_contact_id", contactId);
		startServiceCompat(context, intent);
	}

	private void handleCallerInfo(CallerInfo info) {
		Context context = getApplicationContext();
		boolean existVideo = info.isExistVideo();
		if (existVideo) {
			// A preview is shown whatever the call state. A real call whose status went back to
			// Idle ended while the caller info was loading, so nothing is shown.
			if (!info.isPreviewMode()) {
				PhoneStateManager psm = PhoneStateManager.getInstance();
				PhoneStateManager.Status status = psm.getStatus();
				if (status == PhoneStateManager.Status.Idle) {
					return;
				}
			}
			InCallWindowStyle style = info.getInCallStyle();
			boolean showAsPopup = InCallWindowStyle.showAsPopup(style);
			if (showAsPopup) {
				RingerOverlayService.startRinger(context, info);
			} else {
				InCallActivity.startRinging(context, info);
			}
		} else {
			if (info.isPreviewMode()) {
				showMessage(getString(R.string.msg_err_not_exists_video));
			} else {
				// A real call with no video falls back from Prepare to Idle and the phone rings again.
				resetCallState();
			}
		}
	}

	private void resetCallState() {
		PhoneStateManager psm = PhoneStateManager.getInstance();
		psm.setStatus(PhoneStateManager.Status.Idle);
		// Clears the Prepare status and asks PhoneStateManager to resume ringing, for calls where
		// no video can be shown.
		psm.resumeRinging();
	}

	static void startRinger(Context context, String incomingNumber) {
		// Prepare marks the call as being set up. It is set here, in the call-state order, so an
		// end of the call that comes before the intent is handled leaves Idle, and
		// handleCallerInfo drops the call.
		PhoneStateManager.getInstance().setStatus(PhoneStateManager.Status.Prepare);
		Intent intent = createIntent(context);
		intent.putExtra("incoming_number", incomingNumber);
		startServiceCompat(context, intent);
	}

	private void handlePreviewStart(String contactId) {
		Trace trace = PerformanceTracer.startTrace("RingerStarterService_handlePreviewStart");
		try {
			DBHelper dbHelper = (DBHelper) getDbHelper();
			VContactDao vcontactDao = dbHelper.getDao(VContact.class);
			VContact contact = vcontactDao.queryForId(contactId);
			// An unknown contact id shows nothing and gives no message.
			if (contact != null) {
				CallerInfo info = CallerInfo.createPreview(dbHelper, contact);
				handleCallerInfo(info);
			}
		}
		catch (SQLException e) {
			LogUtils.logError(e);
		}
		trace.stop();
	}

	public static boolean isOverlayShown(Context context) {
		return RingerOverlayService.isPreviewShown(context);
	}

	static void showOverlay(Context context) {
		RingerOverlayService.stopRinger(context);
	}

	private static Intent createIntent(Context context) {
		return new Intent(context, RingerStarterService.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Context context = getApplicationContext();
			Notification notification = NotificationHelper.getOngoingNotification(context);
			// The system treats a service started through startForegroundService as an error if it
			// does not call startForeground in time.
			startForeground(3259, notification);
		}
		Context context = getApplicationContext();
		wakeLock = WakeLockManager.acquireWakeLock(context, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WakeLockManager.releaseWakeLock(wakeLock);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(false);
		}
	}

	private void handleRingerStart(String incomingNumber) {
		Trace trace = PerformanceTracer.startTrace("RingerStarterService_handleRingerStart");
		try {
			CallerInfo info = CallerInfo.createOnIncomingCall(getDbHelper(), incomingNumber);
			handleCallerInfo(info);
		}
		catch (SQLException e) {
			LogUtils.logError(e);
			// On a database error the call goes back to Idle, so the phone rings as usual.
			resetCallState();
		}
		trace.stop();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// An incoming number wins if both extras are present. A null intent, or one with
			// neither extra, is ignored.
			if (intent.hasExtra("incoming_number")) {
				String incomingNumber = intent.getStringExtra("incoming_number");
				handleRingerStart(incomingNumber);
			} else if (intent.hasExtra("preview_contact_id")) {
				String contactId = intent.getStringExtra("preview_contact_id");
				handlePreviewStart(contactId);
			}
		}
	}
}
