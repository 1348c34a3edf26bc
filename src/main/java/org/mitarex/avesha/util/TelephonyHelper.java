/*
 * Answers or ends the phone call by trying several ways in turn and stopping at the first that
 * reports success. answerCall and endCall each start with TelecomManager on Android O and later.
 * Next comes a root shell command chosen by a stored preference and run by InCallAction, then the
 * hidden ITelephony interface through reflection, and last key events or broadcasts. Most steps
 * judge success by reading the call state afterwards, and when every step fails a failed-call
 * analytics event is logged.
 */
package org.mitarex.avesha.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import eu.chainfire.libsuperuser.Shell;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;

import unnamed.AppPreferences;
import unnamed.LogUtils;
import unnamed.ReflectionUtils;

public final class TelephonyHelper {

    private static final String TAG = "TelephonyHelper";

    private TelephonyHelper(){}

    /**
     * Calls TelephonyManager's hidden getITelephony method by reflection and returns whatever
     * ReflectionUtils yields; callers check the result for null before using it.
     */
    public static ITelephony getTelephony(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        return (ITelephony)ReflectionUtils.invokeMethod(telephonyManager, "getITelephony", null);
    }

    /**
     * An actionCode of 0 records a failed decline and any other value a failed accept; answerCall
     * passes 1 and endCall passes 0. Any error in the analytics path is only logged, so it cannot
     * break the caller.
     */
    private static void recordFailedCall(Context context, int actionCode) {
        try {
            App.from(context).getAnalyticsLogger()
                    .logEventWithValue(actionCode == 0 ?
                            AnalyticEvent.FailedDeclineIncomingCall : AnalyticEvent.FailedAcceptIncomingCall, 1L);
        } catch (Throwable ex) {
            LogUtils.logError(ex);
        }
    }


    static void runCommand(String cmd) throws IOException {
        exec(cmd);
    }

    /**
     * Runtime.exec starts the process and returns without waiting for it to finish. An IOException
     * means the process could not be started, and pressHeadsetKeyAsync uses that to switch to its
     * broadcast fallbacks.
     */
    private static void exec(String cmd) throws IOException {
        Runtime.getRuntime().exec(cmd);
    }

    public static boolean answerCall(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean result = false;

        // The public TelecomManager API is tried only on O and later, and only with
        // ANSWER_PHONE_CALLS granted. The result becomes true as soon as acceptRingingCall returns
        // without throwing, with no call-state check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);

            if (telecomManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    telecomManager.acceptRingingCall();
                    result = true;
                } catch (Throwable ex) {
                    LogUtils.logError(ex);
                }
            }
        }


        if (!result) {
            // A stored variant of "0" skips the root step, "1" selects a service call and "2" an
            // input keyevent. Any other value makes getVariant throw IllegalArgumentException out
            // of this method. Success needs both a root command that returned output and an
            // off-hook call state.
            final String variant = AppPreferences.getVariantAnswer();
            if (!"0".equals(variant)  && InCallAction.execute(InCallAction.Action.Answer, InCallAction.Variant.getVariant(variant))) {
                result = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
            }
        }

        if (!result) {
            ITelephony telephony = TelephonyHelper.getTelephony(context);
            if (telephony != null) {
                try {
                    // answerRingingCall is looked up on the runtime class and invoked
                    // reflectively. Any failure is caught and logged, so the next fallback still
                    // runs.
                    telephony.getClass().getMethod("answerRingingCall").invoke(telephony);

                    result = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
                } catch (Throwable ex) {
                    LogUtils.logError(ex);
                }
            }
        }

        if (!result) {
            // From Lollipop on, the headset-hook key is injected by an input command on a
            // background thread, and the state below is read without waiting for that thread.
            // Older versions broadcast media-button events directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pressHeadsetKeyAsync(context);
            } else {
                broadcastMediaKeyEvent(context);
            }
            result = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        }

        if (!result) {
            recordFailedCall(context, 1);
        }

        return result;
    }

    @SuppressLint("NewApi")
    public static boolean endCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);

            if (telecomManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Success here needs an ongoing call and endCall returning true, behind the
                    // same O-and-later and ANSWER_PHONE_CALLS check as answerCall.
                    result = telecomManager.isInCall() && telecomManager.endCall();
                } catch (Throwable ex) {
                    LogUtils.logError(ex);
                }
            }
        }

        final String variant = AppPreferences.getVariantDecline();
        // As in answerCall, this step runs only when the TelecomManager step did not succeed.
        if (!result && !"0".equals(variant) && InCallAction.execute(InCallAction.Action.Decline, InCallAction.Variant.getVariant(variant))) {
            // A decline counts as done only when the call state is back to idle.
            result = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        }

        if (!result) {
            // inCall stays true outside Lollipop and Lollipop MR1, or when no TelecomManager is
            // available, so the reflection step runs at once. On those two versions the step is
            // skipped if no call shows up during the wait.
            boolean inCall = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // wait up to about two seconds for the telecom service to report the call
                final TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    inCall = false;
                    for (int delay = 1; delay <= 20; delay++) {
                        if (telecomManager.isInCall()) {
                            inCall = true;
                            break;
                        }

                        try {
                            // An interrupted sleep is swallowed and the loop simply goes on to the
                            // next check.
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {

                        }
                    }
                }
            }
            if (inCall) {
                final ITelephony telephony = TelephonyHelper.getTelephony(context);
                if (telephony != null) {
                    try {
                        telephony.getClass().getMethod("endCall").invoke(telephony);

                        result = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
                    } catch (Throwable ex) {
                        LogUtils.logError(ex);

                        // When the reflective endCall throws, a hang-up intent is broadcast
                        // instead. result stays false because the effect of the broadcast is not
                        // checked.
                        Intent intent = new Intent("com.android.phone.ACTION_HANG_UP_ONGOING_CALL");
                        context.sendBroadcast(intent);
                    }
                }
            }
        }

        if (!result) {
            recordFailedCall(context, 0);
        }
        return result;
    }

    static void sendMediaKey(Context context) {
        broadcastMediaKeyEvent(context);
    }

    /**
     * Sends a headset-hook press as a down event followed by an up event. Both ordered broadcasts
     * reach only receivers that hold CALL_PRIVILEGED.
     */
    private static void broadcastMediaKeyEvent(Context context) {
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(downIntent, Manifest.permission.CALL_PRIVILEGED);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(upIntent, Manifest.permission.CALL_PRIVILEGED);
    }

    private static void pressHeadsetKeyAsync(Context context) {
        // A single-thread executor runs the one task. shutdown lets that task finish and then lets
        // the thread end, so no executor is left running.
        final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runCommand("input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK);
                } catch (IOException ex) {
                    LogUtils.logError(ex);
                    sendMediaKey(context);
                    sendHeadsetPlugIntent(context);
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * By the platform contract for ACTION_HEADSET_PLUG, state 0 reports an unplugged headset.
     * FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, and
     * exceptions are logged, not thrown.
     */
    private static void sendHeadsetPlugIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("state", 0);
        intent.putExtra("name", "Headset");
        try {
            context.sendOrderedBroadcast(intent, null);
        } catch (Throwable ex) {
            LogUtils.logError(ex);
        }
    }

    /**
     * Runs one answer or decline shell command as root on its own thread and reports whether the
     * command produced output.
     */
    final static class InCallAction implements Callable {

        private final static String TAG = "TelephonyHelper$InCallAction";

        private final Action action;
        private final Variant variant;

        // transaction codes for "service call phone"
        private static int declineCode;
        private static int answerCode;

        static {
            // The codes depend on the platform version. After KitKat Watch, decline is 3 and
            // answer is 5. Earlier, decline is 5 and answer is 6, or 7 on one specific device
            // model running KitKat.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                declineCode = 3;
                answerCode = 5;
            } else {
                answerCode = "GT-I9195".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ? 7 : 6;
                declineCode = 5;
            }
        }

        /**
         * Blocks the caller until the worker thread finishes the root command. An interruption or
         * an exception inside runAction yields false instead of propagating.
         */
        public static boolean execute(Action action, Variant variant) {
            final InCallAction inCallAction = new InCallAction(action, variant);
            final FutureTask<Boolean> task = new FutureTask<>(inCallAction);
            new Thread(task).start();
            try {
                return task.get();
            } catch (InterruptedException | ExecutionException e) {
                LogUtils.logError(e);
                return false;
            }
        }

        public InCallAction(Action action, Variant variant) {
            this.action = action;
            this.variant = variant;
        }

        @Override
        public Object call() throws Exception {
            return runAction();
        }

        private String serviceCallCommand() {
            // For example, a decline on a version after KitKat Watch gives "service call phone 3".
            return "service call phone " + (action == Action.Answer ? answerCode : declineCode);
        }

        private String inputKeyeventCommand() {
            // This variant sends KEYCODE_CALL or KEYCODE_ENDCALL, not the headset hook.
            int id = action == Action.Answer ? KeyEvent.KEYCODE_CALL : KeyEvent.KEYCODE_ENDCALL;
            return "input keyevent " + id;
        }

        public Boolean runAction() throws Exception {
            // usage example: service call phone 5

            final String command = variant == Variant.ServiceCal ? serviceCallCommand() : inputKeyeventCommand();

            // Returns false without running anything when su is unavailable. Otherwise it is true
            // whenever Shell.SU.run returns non-null output, which alone does not confirm that the
            // call changed state.
            return Shell.SU.available() && Shell.SU.run(command) != null;
        }

        enum Action {
            Answer,
            Decline
        }

        enum Variant {
            ServiceCal,
            InputKeyevent;

            /**
             * Only "1" and "2" map to a variant. Callers filter out "0" before this point.
             */
            static Variant getVariant(String string) {
                if ("1".equals(string)) {
                    return ServiceCal;
                } else if ("2".equals(string)) {
                    return InputKeyevent;
                }
                throw new IllegalArgumentException("Unknown option to answer/decline workaround!");
            }
        }
    }
}
