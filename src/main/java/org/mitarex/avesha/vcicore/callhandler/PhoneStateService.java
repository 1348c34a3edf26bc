/*
 * Long-running service, put in the foreground from Marshmallow on, that listens for call-state
 * changes and forwards them as state strings to PhoneStateManager. onCreate only listens when the
 * account is active: it silences the system ringtone, registers the listener and publishes the
 * contact and options DAOs (and, with phone permission, a contact cache) on the application;
 * otherwise it shows an error and stops itself. onDestroy undoes these steps only when listening
 * was set. scheduleRestart stops the service and sets an alarm to start it again after 2 s if the
 * phone is ringing, or after 20 s otherwise.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.base.DBService;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

import unnamed.AppConfig;
import unnamed.AppComponentHolder;
import unnamed.ContactCache;
import unnamed.InCallController;
import unnamed.LogUtils;
import unnamed.PermissionHelper;
import unnamed.VContactDao;
import unnamed.VOptionsDao;

public class PhoneStateService extends DBService
	{
	private static final String				TAG = "PhoneStateService";
	/**
	 * Set only in the active-account branch, and guards onDestroy so it does not touch the
	 * controller and telephony manager that are null otherwise.
	 */
	private boolean							listening;
	private InCallController				inCallController;
	private TelephonyManager				telephonyManager;
	
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// State codes other than the three handled are not forwarded.
			String stateStr = "";
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				stateStr = TelephonyManager.EXTRA_STATE_IDLE;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stateStr = TelephonyManager.EXTRA_STATE_OFFHOOK;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				stateStr = TelephonyManager.EXTRA_STATE_RINGING;
				break;
			}

			if (!TextUtils.isEmpty(stateStr)) {
				// The service is passed as the context the manager uses to send broadcasts and
				// start the ringer.
				PhoneStateManager.getInstance().onCallStateChanged(PhoneStateService.this, stateStr, incomingNumber);
				}

		}
	};
	
	public static void startService(Context context) {
		Intent serviceIntent = createServiceIntent(context);
		// From Oreo a background start must use startForegroundService, after which the service
		// must soon call startForeground, which onStartCommand does from Marshmallow on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
			context.startForegroundService(serviceIntent);
			}
		else
			{
			context.startService(serviceIntent);
			}
	}
	
	public static void stopService(Context context) {
		Intent intent = createServiceIntent(context);
		context.stopService(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

			Context context = getApplicationContext();
			App application = App.from(context);
			if (application.isAccountActive()) {
				inCallController = AppComponentHolder.get().getInCallController();
				// The system ringtone stays silenced while the service listens; onDestroy turns it
				// back on.
				inCallController.setSystemRingtoneSilenced(true);
				
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				
				try {
					// A database failure is only logged; listening still starts, and the DAOs may
					// be left unset on the application.
					setUpDependencies();
				}
				catch (SQLException e) {
					LogUtils.logError(e);
				}
				
				// Reached even when setting up the DAOs failed.
				listening = true;
			} else {
				NotificationHelper.showGenericError(application);
				stopSelf();
			}

	}


	private void setUpDependencies() throws SQLException {
		
		ConnectionSource cs = getConnectionSource();

			VContactDao contactDao = new VContactDao(cs);
		VOptionsDao optionsDao = new VOptionsDao(cs);
		
		Context context = getApplicationContext();
		App application = App.from(context);
		application.setContactDao(contactDao);
		application.setOptionsDao(optionsDao);

		// Make sure we have phone permission
		if (PermissionHelper.hasPhonePermission(context))
		{
			// Without phone permission no ContactCache is created, and onDestroy handles the
			// resulting null.
			application.setContactCache(new ContactCache(getApplicationContext(), getHelper(), contactDao));
        }
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (listening) {
			inCallController.setSystemRingtoneSilenced(false);
			
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			
				App application = App.from(getApplicationContext());
				application.setContactDao(null);
				application.setOptionsDao(null);
				
				// The cache is null when phone permission was missing in setUpDependencies.
				ContactCache processor = application.getContactCache();
				if (processor != null) {
					processor.release();
					application.setContactCache(null);
				}

			// Matches onStartCommand, which entered the foreground only from Marshmallow on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				stopForeground(true);
				NotificationHelper.clearCachedNotification();
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Notification notification = NotificationHelper.getOngoingNotification(getApplicationContext());
			// startForeground needs a non-zero notification id.
			startForeground(3259, notification);
			}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}


	private static Intent createServiceIntent(Context context) {
		return new Intent(context, PhoneStateService.class);
	}

	/**
	 * Asks the contact cache of the running watcher, in the ringer process, to reload: an update
	 * broadcast without a contact id means all contacts.
	 */
	public static void updateContacts(Context context) {
		context.sendBroadcast(AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_UPDATE_CONTACT"));
	}


	public static void scheduleRestart(Context context)
	{
		PhoneStateService.stopService(context);
		
		Intent serviceIntent = createServiceIntent(context);
		// With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent, so
		// a new alarm replaces a pending one; FLAG_IMMUTABLE is required on recent Android
		// versions.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		long sleepTime = telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
						 ? 2000L
						 : 20000L;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at the wall-clock time; for example, while ringing the
		// service starts again about 2000 ms from now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sleepTime, pendingIntent);
	}
	}
