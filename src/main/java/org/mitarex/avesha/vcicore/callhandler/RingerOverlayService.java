/*
 * Overlay ringer service: started with a CallerInfo bundle, it stores whether the call is a
 * preview in a small key-value store, disables the keyguard for real calls from Lollipop on, and
 * builds the overlay view. onCreate opens the store and takes a wake lock before any command
 * arrives; onDestroy destroys the view, clears the preview flag, releases the wake lock and
 * re-enables the keyguard. The stored flag lets isPreviewShown answer for static callers and lets
 * createNotification decide, before Oreo, whether to show a notification at all.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.mitarex.avesha.vcicore.base.OverlayService;
import org.mitarex.avesha.vcicore.ui.RingerOverlayView;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

import unnamed.KeyValueStore;
import unnamed.KeyValueStoreFactory;
import unnamed.WakeLockManager;

public class RingerOverlayService extends OverlayService
	{
	private static final String			  TAG;
	private CallerInfo			callerInfo;
	private RingerOverlayView			 overlayView;
	private KeyguardManager.KeyguardLock  keyguardLock;
	private int							  lockId;
	private KeyValueStore					 	preferences;

	static
		{
		TAG = "RingerOverlayService";
		}
	

	static void startRinger(Context context, CallerInfo callerInfo)
		{
		Intent intent = createServiceIntent(context);
		intent.putExtra("caller-info", callerInfo.toBundle());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService(intent);
		else
			context.startService(intent);

		}

	static void stopRinger(Context context)
		{
			Intent intent = createServiceIntent(context);
			context.stopService(intent);
		}
	
	private void initFromIntent(Intent intent) {
		callerInfo = CallerInfo.fromBundle(intent.getBundleExtra("caller-info"));

		// Relies on preferences opened in onCreate, which the system calls before onStartCommand.
		setPreviewShown(callerInfo.isPreviewMode());
		disableKeyguard();
		overlayView = new RingerOverlayView(this, callerInfo, 3257);



		}
	
	@Override
	protected Notification createNotification(int id)
		{
		// Before Oreo a notification is built only while the preview flag is set; from Oreo one is
		// built every time, as a service started with startForegroundService needs one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !readPreviewFlagFrom(preferences, false))
			return null;

		return NotificationHelper.buildIncomingCallNotification(getApplicationContext(), callerInfo);
	}
	
	private void setPreviewShown(boolean previewShown) {
		preferences.setBoolean("show-preview", previewShown);
	}
	
	private static boolean readPreviewFlag(
														Context context,
														boolean fallback) {

		// The static readers and the running instance open the store under the same name and
		// version.
		KeyValueStore preferences = getPreferences(context);
		return readPreviewFlagFrom(preferences, fallback);
	}

	private static boolean readPreviewFlagFrom(
			KeyValueStore preferences,
			boolean fallback)
	{
		return preferences.getBoolean("show-preview", fallback);
	}

	static boolean isPreviewShown(Context context) {
		return readPreviewFlag(context, false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private static Intent createServiceIntent(Context context) {
		return new Intent(context, RingerOverlayService.class);
	}
	
	private void disableKeyguard() {
		boolean keyguardRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		// From Lollipop the keyguard is disabled for real calls; preview calls leave it alone.
		if (keyguardRequired && !callerInfo.isPreviewMode())
			{
			KeyguardManager keyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			keyguardLock = keyManager.newKeyguardLock("VCI");
			keyguardLock.disableKeyguard();

			}
	}
	
	private static KeyValueStore getPreferences(
			Context context)
	{
		return KeyValueStoreFactory.create(context, "RingerOverlayService", 1);
	}
	
	private void reenableKeyguard()
	{
		if (keyguardLock != null) {
			// Clearing the field makes a second call do nothing.
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
    }

	private void releaseResources()
		{
		if (overlayView != null)
			{
			overlayView.destory();
			}

		// Reset so isPreviewShown reports false once the ringer is gone.
		setPreviewShown(false);
		WakeLockManager.releaseWakeLock(lockId);
		reenableKeyguard();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Context context = getApplicationContext();
		preferences = getPreferences(context);
		lockId = WakeLockManager.acquireWakeLock(context, TAG);
	}
	
	@Override
	public void onDestroy()
		{
		super.onDestroy();
		releaseResources();
		}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// A sticky restart may deliver a null intent, in which case nothing is initialised from
		// it.
		if (intent != null)
			{
			initFromIntent(intent);
			}
		
		return START_STICKY;
	}

	}
