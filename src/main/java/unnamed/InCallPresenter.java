/*
 * Building the presenter starts the caller display at once: the controller shows caller info, the
 * name is spoken from a background thread, and flip detection starts if enabled. Hangup, answer,
 * reject and endCallIfActive all go through endCall, which stops audio, resets the phone state
 * outside preview, and shuts down the speaker and flip detector. finishCall adds resumed ringing
 * and the finish callback, while answerCall reports onAnswerCall instead. The ended flag is read
 * and written under the instance lock, so a speaker created after the end is shut down at once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mitarex.avesha.util.DeviceFlippingDetect;
import org.mitarex.avesha.util.TelephonyHelper;
import org.mitarex.avesha.vcicore.callhandler.CallNotificationManager;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.callhandler.CallerSpeaker;
import org.mitarex.avesha.vcicore.callhandler.FakeActivity;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateManager;

/**
 * Runs one caller screen: ringtone and volume through the in-call controller, spoken name, flip-to-mute,
 * and the phone state transitions.
 */
public final class InCallPresenter implements CallActionListener, DeviceFlippingDetect.FlipListener {
    static private final String TAG = "cjp";

    private final Context context;
    private final @NonNull CallerInfo callerInfo;
    private final boolean previewMode;
    private final @NonNull InCallController inCallController;
    private final @Nullable InCallListener listener;

    private CallerSpeaker speaker;
    private DeviceFlippingDetect flippingDetector;
    /**
     * Null until the first flip event, so that event only records the orientation and never mutes
     * or unmutes.
     */
    private DeviceFlippingDetect.State flipState;
    private boolean ended;

    public InCallPresenter(@NonNull Context context, @NonNull CallerInfo callerInfo, @Nullable InCallListener listener) {
        // The application context is kept instead of the context passed in.
        this.context = context.getApplicationContext();
        this.callerInfo = callerInfo;
        this.previewMode = this.callerInfo.isPreviewMode();
        this.listener = listener;
        this.inCallController = AppComponentHolder.get().getInCallController();

        this.initSpeaker();

        if (AppPreferences.isRotateSensorMute()) {
            this.flippingDetector = new DeviceFlippingDetect(this.context);
            this.flippingDetector.start(this, true);
        }
    }

    public static void startFakeCallActivity(final Context context) {
        // The call is ended first, then a new thread launches the fake activity, so the three
        // one-second sleeps do not block the caller.
        TelephonyHelper.endCall(context);
        (new Thread(() -> launchFakeActivity(context))).start();
    }

    /**
     * A fake finish skips inCallController.resumeRinging, so the ringtone is not resumed. The show count grows
     * only for fake finishes outside preview.
     */
    private void finishCall(boolean fake) {
        this.endCall();
        if (!fake) {
            this.inCallController.resumeRinging();
        }
        if (this.listener != null) {
            this.listener.onFinishInCallScreen();
        }
        if (!this.previewMode && fake) {
            InCallPreferences.incrementShowCount(context);
        }
    }

    private void startSpeaker(Context context, String message, boolean talkVocal, CallerSpeaker.SpeakGate speakGate) {
        // CallerSpeaker is built on a one-task executor, and shutdown after execute lets that task
        // finish before the thread exits; the task locks the presenter, as synchronized endCall
        // does, so either endCall finds and shuts down the speaker or the task sees ended and
        // shuts it down itself.
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(() -> {
            CallerSpeaker created = new CallerSpeaker(context, message, talkVocal, speakGate);
            synchronized (InCallPresenter.this) {
                if (ended) {
                    created.shutdown();
                } else {
                    speaker = created;
                }
            }
        });
        executor.shutdown();
    }

    // launches the fake activity three times, one second apart
    private static void launchFakeActivity(Context context) {
        Intent fakeActivity = FakeActivity.createLaunchIntent(context);
        for (int i = 0; i < 3; i++) {
            context.startActivity(fakeActivity);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtils.logError(e);
            }
        }
    }

    private static void stopTelephony(final Context context) {
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // Runs TelephonyHelper.answerCall on a background thread and returns at once.
        executor.execute(
                () -> TelephonyHelper.answerCall(context)
        );
        executor.shutdown();
    }

    //region Actions
    @Override
    public void onFaceUp() {
        // Unmutes only on a FaceDown to FaceUp change; repeated FaceUp events do nothing.
        if (this.flipState == DeviceFlippingDetect.State.FaceDown) {
            this.unmuteRinging();
        }
        this.flipState = DeviceFlippingDetect.State.FaceUp;
    }

    @Override
    public void onHangup(String phone) {
        // Not a fake finish, so resumeRinging runs and can restart the ringtone if the phone is
        // still ringing.
        this.finishCall(false);
    }

    @Override
    public void onFaceDown() {
        if (this.flipState == DeviceFlippingDetect.State.FaceUp) {
            this.muteRinging();
        }
        this.flipState = DeviceFlippingDetect.State.FaceDown;
    }

    @Override
    public void onAnswer() {
        // Outside preview the telephony call is answered, the talk notification may be posted, and
        // an enabled talk screen takes over through answerCall, with no finish callback and no
        // show-count increase; in preview, or with no talk screen, the call ends as a fake finish.
        if (!this.previewMode) {
            stopTelephony(context);
            if (AppPreferences.isShowTalkScreenNotif()) {
                CallNotificationManager.show(context, this.callerInfo);
            }
            if (AppPreferences.isShowTalkScreen()) {
                this.answerCall();
                return;
            }
        }
        this.finishCall(true);
    }

    private void answerCall() {
        this.endCall();
        if (this.listener != null) {
            this.listener.onAnswerCall();
        }
    }

    @Override
    public void onReject() {
        if (!this.previewMode) {
            // Outside preview the system call is ended and the fake activity launched before the
            // screen finishes; in preview only the screen finishes.
            startFakeCallActivity(this.context);
        }
        this.finishCall(true);
    }

    public void endCallIfActive() {
        // Skipped once any exit path has run; unlike finishCall it does not notify the listener.
        if (!this.ended) {
            this.endCall();
            this.inCallController.resumeRinging();
        }
    }
    //endregion

    //region Helpers
    public void unmuteRinging() {
        inCallController.setMuted(false);
    }

    private void initSpeaker() {
        this.inCallController.showCallerInfo(this.callerInfo);
        final String message = this.callerInfo.getSpeakName();
        if (!TextUtils.isEmpty(message)) {
            // The gate returns true in preview or while the phone state is not Idle.
            this.startSpeaker(this.context, message, true,
                    context -> previewMode ||
                            PhoneStateManager.getInstance().getStatus() != PhoneStateManager.Status.Idle);
        }
    }

    public void muteRinging() {
        this.inCallController.setMuted(true);
    }

    private void resetPhoneState() {
        PhoneStateManager manager = PhoneStateManager.getInstance();
        if (manager.getStatus() != PhoneStateManager.Status.Idle) {
            manager.setStatus(PhoneStateManager.Status.Idle);
        }
    }

    public void onCallShown() {
        if (!this.callerInfo.isPreviewMode()) {
            PhoneStateManager manager = PhoneStateManager.getInstance();
            // Only a call still in Prepare moves to Show; any other status hangs up through
            // onHangup.
            if (manager.getStatus() == PhoneStateManager.Status.Prepare) {
                manager.setStatus(PhoneStateManager.Status.Show);
            } else {
                this.onHangup(null);
            }
        }
    }

    private void releaseAudio() {
        this.inCallController.stopRinging();
    }

    private synchronized void endCall() {
        this.releaseAudio();
        if (!this.previewMode) {
            this.resetPhoneState();
        }

        if (this.speaker != null) {
            this.speaker.shutdown();
            this.speaker = null;
        }

        if (this.flippingDetector != null) {
            this.flippingDetector.stop();
            this.flippingDetector = null;
        }

        // Set only after the audio, speaker and flip detector are released.
        this.ended = true;
    }
    //endregion

    //region Listeners
    public interface InCallListener {
        void onAnswerCall();

        void onFinishInCallScreen();
    }
    //endregion
}
