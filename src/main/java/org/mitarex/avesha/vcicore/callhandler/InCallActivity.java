/*
 * Full-screen incoming-call screen that runs in a Ring or a Talk state, chosen by the "call-state"
 * extra and backed by a CallerInfo bundle. onCreate reads both extras and sets window flags so the
 * screen appears over the lock screen. initCallServices then creates the presenter (Ring only),
 * registers for the end and answer broadcasts and, outside preview mode, polls every 200 ms to
 * pull the task back to the front while another app is on top. An answer switches the ring layout
 * to the talk view or closes the screen; an end broadcast or a reject closes it, waiting up to
 * about 2 s while the phone still rings. onDestroy unregisters, calls endCallIfActive on the
 * presenter and stops polling.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.perf.metrics.Trace;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;
import org.mitarex.avesha.vcicore.ui.InCallLayout;
import org.mitarex.avesha.vcicore.ui.InCallTalkActionListener;
import org.mitarex.avesha.vcicore.ui.InCallTalkView;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppConfig;
import unnamed.AppComponentHolder;
import unnamed.AppPreferences;
import unnamed.BroadcastRegistrar;
import unnamed.CallActionListener;
import unnamed.ForegroundApp;
import unnamed.InCallController;
import unnamed.InCallPresenter;
import unnamed.LogUtils;
import unnamed.PerformanceTracer;
import unnamed.SettingsIntents;

public class InCallActivity extends Activity implements BroadcastRegistrar.Listener, InCallPresenter.InCallListener, InCallTalkActionListener
	{
	private static final String		TAG = "InCallActivity";
	/**
	 * Set between onResume and onPause; while it is true, polling does not try to move the task to
	 * the front.
	 */
	private boolean					resumed;
	private BroadcastRegistrar		actionReceiver;
	private TelephonyManager		telephonyManager;
	private ScheduledExecutorService ringTimeoutExecutor;
	private CallerInfo				callerInfo;
	/**
	 * Created only outside preview mode; null again once stopRetries has run.
	 */
	private ScheduledExecutorService retryExecutor;
	/**
	 * Non-null only in Ring state; key handling and the talk view fall back when it is null.
	 */
	private InCallPresenter			incomingCallHandler;
	private InCallController		inCallController;
	private InCallLayout			inCallLayout;
	private InCallState				callState;
	/**
	 * Counts move-to-front attempts; once it passes 20 the screen gives up and closes.
	 */
	private int						retryCount;
	/**
	 * Runs on the retry executor's background thread and posts the move-to-front to the UI thread,
	 * only when a foreground package is known and differs from this app's.
	 */
	private Runnable				pollRunnable = () -> {

		String topPackage = ForegroundApp.getForegroundPackage(InCallActivity.this);
		String currentPackage = getApplicationContext().getPackageName();
		if (!TextUtils.isEmpty(topPackage) && !topPackage.equals(currentPackage))
			{
			runOnUiThread(() -> retryBringToFront());
			}
	};

	/**
	 * NEW_TASK allows starting from a context that is not an activity; before Lollipop the screen
	 * is also kept out of recents.
	 */
	private static Intent createBaseIntent(Context context) {
		Intent intent = new Intent(context, InCallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_NO_USER_ACTION |
						Intent.FLAG_FROM_BACKGROUND);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
		return intent;
	}

	private static Intent createIntent(Context context,
									   CallerInfo callerInfo,
									   InCallState callState) {
		
		Intent intent = createBaseIntent(context);
		// onCreate reads these two keys back; the state travels as the enum name so
		// InCallState.valueOf can parse it.
		intent.putExtra("caller-info", callerInfo.toBundle());
		intent.putExtra("call-state", callState.toString());

		return intent;
	}

	static void startRinging(Context context, CallerInfo callerInfo)
	{
		context.startActivity(createIntent(context, callerInfo, InCallState.Ring));
	}
	
	public static void startTalking(Context context, CallerInfo callerInfo) {
		context.startActivity(createIntent(context, callerInfo, InCallState.Talk));
		}
	
	private void initCallServices()
	{
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		if (callState == InCallState.Ring)
		{
			incomingCallHandler = new InCallPresenter(this, callerInfo, InCallActivity.this);
		}
		
		inCallController = AppComponentHolder.get().getInCallController();

		actionReceiver = new BroadcastRegistrar.Builder(this)
			.addAction("org.mitarex.avesha.vcicore.ACTION_END_INCALL")
			.addAction("org.mitarex.avesha.vcicore.ACTION_ANSWER_INCALL")
			.setListener(this)
			.build();

		actionReceiver.register();

		if (!callerInfo.isPreviewMode())
		{
			// First run after 1000 ms, then every 200 ms.
			retryExecutor = Executors.newSingleThreadScheduledExecutor();
            retryExecutor.scheduleAtFixedRate(pollRunnable, 1000L, 200L, TimeUnit.MILLISECONDS);
        }
	}
	
	private void resetToTalkState() {
		// The ring layout is hidden and emptied before the talk view is built, so the two are not
		// shown together.
		inCallLayout.setVisibility(View.GONE);
		inCallLayout.removeAllViews();

		setupTalkView();
		callState = InCallState.Talk;
	}
	
	private void setupLayout() {
		inCallLayout = (InCallLayout) findViewById(R.id.incall_layout);
		
		if (callState == InCallState.Ring) {
			inCallLayout.setOnIncomingCallListener(incomingCallHandler);
			inCallLayout.build(callerInfo);
			incomingCallHandler.onCallShown();
        }
		else {

			resetToTalkState();
		 }
	}
	
	private void setupTalkView() {
		InCallTalkView talkView = (InCallTalkView) findViewById(R.id.incall_talk_layout);
		// A screen started directly in Talk state has no presenter, so the local listener handles
		// reject; its answer and hangup do nothing.
		talkView.setOnIncomingCallListener(incomingCallHandler != null ? incomingCallHandler : callScreenListener);
		talkView.setOnInCallTalkActionListener(this);
		talkView.build(callerInfo);
		talkView.setVisibility(View.VISIBLE);
	}
	
	private void retryBringToFront()
	{
		if (resumed) return;
		
		// Calls with a count of 0 through 20 each make one attempt (21 in all); the next call,
		// with a count of 21, stops polling and closes the screen.
		if (retryCount > 20)
		{
			stopRetries();
            onFinishInCallScreen();
        }
		else
		{
			++retryCount;
			SettingsIntents.moveTaskToFrontIfPermitted(this);
		}
	}
	
	private void stopRetries() {
		if (retryExecutor != null) {
			retryExecutor.shutdownNow();
			retryExecutor = null;
		}
	}
	
	private CallActionListener callScreenListener = new CallActionListener() {
		@Override
		public void onAnswer() {
		}
		
		@Override
		public void onReject() {
			// Outside preview mode the fake activity is launched before the screen closes.
			if (!callerInfo.isPreviewMode())
			{
				InCallPresenter.startFakeCallActivity(getApplicationContext());
			}

			onFinishInCallScreen();
		}
		
		@Override
		public void onHangup(String reason) {
		}
	};
	
	@Override
	public void onReceive(String action, Intent intent) {
		if ("org.mitarex.avesha.vcicore.ACTION_END_INCALL".equals(action)){
			onFinishInCallScreen();
        }
		else if ("org.mitarex.avesha.vcicore.ACTION_ANSWER_INCALL".equals(action)) {
			onAnswerCall();
            }
	}
	
	@Override
	public void finish() {
		// From Lollipop the task is removed as well, so the screen does not stay in recents;
		// earlier versions rely on the exclude flag set in createBaseIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			super.finishAndRemoveTask();
        }
        else
		{
			super.finish();
        }
    }
	
	@Override
	public void onAnswerCall()
	{
		// The preference decides whether answering shows the talk view or just closes the screen;
		// a screen already in Talk is left as it is.
		if (AppPreferences.isShowTalkScreen()) {
			if (callState != InCallState.Talk) {
				resetToTalkState();
			}
		}
		else  {
			onFinishInCallScreen();
		}
	}
	
	@Override
	public void onCheckedChanged(Action action, boolean checked) {
		inCallController.handleAction(action, checked);
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState)
		{
		Trace trace = PerformanceTracer.startTrace("onCreateIncallActivity");

		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// valueOf throws if the extra is missing or unknown, so both extras must be set, as
		// createIntent does.
		callState = InCallState.valueOf(intent.getStringExtra("call-state"));
		callerInfo = CallerInfo.fromBundle(intent.getBundleExtra("caller-info"));
		
		if (InCallWindowStyle.showInLandscapeMode(callerInfo.getInCallStyle()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// Before Jelly Bean the fullscreen window flag hides the status bar; from Jelly Bean the
		// same option is applied through system UI visibility further down.
		if (callerInfo.isHideSystemBar() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Shows over the lock screen, dismisses the keyguard, turns the screen on, keeps it on and
		// ignores cheek presses.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		if (callerInfo.isFullBrightness())
		{

			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			getWindow().setAttributes(layoutParams);
		}
		
		// Must run before setupLayout, which uses the presenter created here in Ring state.
		initCallServices();
		
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_incall);
		
		boolean hideSystemBar = callerInfo.isHideSystemBar() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
		boolean hideNavigationBar = callerInfo.isHideNavigationBar();
		if (hideSystemBar || hideNavigationBar) {
			// Example: with both options on, the value is SYSTEM_UI_FLAG_FULLSCREEN |
			// SYSTEM_UI_FLAG_HIDE_NAVIGATION.
			int visibility = 0;
			
			if (hideSystemBar)
				visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			
			if (hideNavigationBar)
				visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			
			getWindow().getDecorView().setSystemUiVisibility(visibility);
		}
		
		setupLayout();

		
			trace.stop();
		}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();


		
		if (actionReceiver != null)
		{
			actionReceiver.unregister();
        }

		if (incomingCallHandler != null)
		{
			incomingCallHandler.endCallIfActive();
        }

		stopRetries();
    }
	
	@Override
	public void onFinishInCallScreen()
	{
		AdHookAppEvents.sendFinishInCallBroadcast(this,
												  AdHookAppEvents.IncomingCallScreenType.FullscreenActivity,
												  callerInfo.isPreviewMode());

		// In preview mode an end-call broadcast for the notification is also sent.
		if (callerInfo.isPreviewMode())
			sendBroadcast(AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_END_CALL"));

		// Closes at once unless this is a real ringing screen while the phone still rings and no
		// wait is running; the executor check also keeps a second call from starting another wait.
		if (callerInfo.isPreviewMode() || callState != InCallState.Ring || telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING || ringTimeoutExecutor != null)
			finish();
		else {

			// Polls every 60 ms until the phone stops ringing or the count reaches 2000: after 33
			// passes it is 1980, and the 34th pass reaches 2040 and ends the loop, so the wait is
			// about 2 s before finish runs on the UI thread.
			ringTimeoutExecutor = Executors.newSingleThreadScheduledExecutor();
            ringTimeoutExecutor.execute(() -> {

                long millsWaited = 0;
                while (millsWaited < 2000)
                {
                    try
                    {
                        Thread.sleep(60);
                    }
                    catch (InterruptedException e)
                    {
						// An interrupt is only logged; the counter still advances by 60.
						LogUtils.logError(e);
					}

                    millsWaited += 60;
                    if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING)
                    {
                        break;
                    }
                }

				runOnUiThread(() -> finish());});
			// shutdown lets the submitted wait finish but takes no new work; the field stays
			// non-null, so later calls finish at once.
			ringTimeoutExecutor.shutdown();
            }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back is consumed so it cannot dismiss the screen; Home and Menu stop polling and
			// leave the key to the system.
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_HOME:
				stopRetries();
				return false;
			case KeyEvent.KEYCODE_MENU:
				stopRetries();
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The handler only exists while ringing
		if (incomingCallHandler != null) {
		switch (keyCode) {
		// Volume up unmutes, while volume down and mute silence the ringing; the key still goes on
		// to default handling.
		case KeyEvent.KEYCODE_VOLUME_UP:
			incomingCallHandler.unmuteRinging();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			incomingCallHandler.muteRinging();
			break;
		case KeyEvent.KEYCODE_MUTE:
			incomingCallHandler.muteRinging();
			break;
		}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
	}
	
	@Override
	protected void onUserLeaveHint()
		{
		super.onUserLeaveHint();
		// Leaving during Ring stops polling, so the screen no longer pulls itself back to the
		// front.
		if (callState == InCallState.Ring)
			{
			stopRetries();
			}
		}
	
	enum InCallState
	{
		Ring,
		Talk
	}
	}
