/*
 * Lazily created process-wide singleton that turns telephony state strings into call transitions.
 * onCallStateChanged maps the string to a CALL_STATE code and acts on the pair of previous and new
 * state: idle to ringing starts the ringer, ringing to off-hook broadcasts an answer, and off-hook
 * or ringing to idle resets the status to Idle and broadcasts the end. Answer and end both also
 * show the overlay and stop the controller's ringing.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.firebase.perf.metrics.Trace;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

import unnamed.AppConfig;
import unnamed.AppComponentHolder;
import unnamed.InCallController;
import unnamed.InCallPreferences;
import unnamed.PerformanceTracer;

public final class PhoneStateManager
	{
	private static final String						TAG = "PhoneStateManager";
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads see a
	 * fully built instance.
	 */
	@SuppressLint("StaticFieldLeak") private static	volatile PhoneStateManager instance;
	/**
	 * Starts idle so the first ringing report counts as a new call.
	 */
	private int										callState = TelephonyManager.CALL_STATE_IDLE;
	private final InCallController					inCallController;
	private final InCallPreferences							ringerController;
	private Status									status;

	private PhoneStateManager(Context context) {
		setStatus(Status.Idle);
		ringerController = new InCallPreferences(context);
		
		inCallController = AppComponentHolder.get().getInCallController();
	}

	/**
	 * Double-checked creation from the application context, so the static field holds no activity.
	 */
	public static PhoneStateManager getInstance() {
		if (instance == null) {
			synchronized (PhoneStateManager.class) {
				if (instance == null) {
					Context context = App.getAppContext();
					instance = new PhoneStateManager(context);
				}
			}
		}
		
		return instance;
	}

	private void onCallAnswered(Context context) {
		context.sendBroadcast(AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_ANSWER_INCALL"));
		RingerStarterService.showOverlay(context);
		inCallController.stopRinging();
	}
	
	private void startRingtone(Context context, String phoneNumber) {
		Trace trace = PerformanceTracer.startTrace("PhoneStateManager_startRingtone");
		
		// The begin time is recorded before the account check, so it is set even when the ringer
		// is not started.
		ringerController.setIncallBeginTime(System.currentTimeMillis());
		// Without an active account the ringer is not started. The phone's own ringing resumes
		// and a generic error is shown instead.
		if (App.from(context).isAccountActive())
		{
			RingerStarterService.startRinger(context, phoneNumber);

		} else {
			resumeRinging();
			NotificationHelper.showGenericError(context);
		}

		trace.stop();
	}
	
	private void onCallEnded(Context context) {
		setStatus(Status.Idle);
		context.sendBroadcast(AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_END_INCALL"));
		RingerStarterService.showOverlay(context);
		inCallController.stopRinging();
	}
	
	/**
	 * synchronized so reports from different threads are applied one at a time and prevState stays
	 * consistent.
	 */
	synchronized void onCallStateChanged(Context context, String state, String phoneNumber) {
		Trace trace = PerformanceTracer.startTrace("PhoneStateManager_onReceiveCallStateChanged");

		// An unknown state string leaves callState unchanged, and the same state reported twice
		// gives an equal pair, so neither case triggers a transition.
		int prevState = callState;
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				callState = TelephonyManager.CALL_STATE_IDLE;
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				callState = TelephonyManager.CALL_STATE_RINGING;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				callState = TelephonyManager.CALL_STATE_OFFHOOK;
			}
			

			// Example: ringing, then off-hook, then idle gives start, answered, ended; pairs not
			// listed, such as idle straight to off-hook, do nothing.
			switch (prevState) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Go to next state based on phone state
				switch (callState) {
				case TelephonyManager.CALL_STATE_RINGING:
					startRingtone(context, phoneNumber);
					break;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				switch (callState) {
				case TelephonyManager.CALL_STATE_IDLE:
					onCallEnded(context);
					break;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				switch (callState) {
				case TelephonyManager.CALL_STATE_IDLE:
					onCallEnded(context);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					onCallAnswered(context);
					break;
				}
				break;
		}

		trace.stop();
	
	}
	
	public synchronized void setStatus(Status status) {
		this.status = status;
	}
	
	public synchronized Status getStatus() {
		return status;
	}

	public void resumeRinging()
	{
		inCallController.resumeRinging();
	}

	public enum Status {
		Idle,
		Prepare,
		Show
	}
}
