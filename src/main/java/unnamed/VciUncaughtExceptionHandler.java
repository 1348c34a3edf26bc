package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateService;

public final class VciUncaughtExceptionHandler extends BaseCrashHandler {
    private final InCallController callController;

    public VciUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler, InCallController inCallController) {
        super(context, uncaughtExceptionHandler);
        this.callController = inCallController;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The crash is recorded and reported before the branch, so both paths log it.
        recordException(throwable);
        Context context = getContext();
        App app = App.from(context);
        // The ringer-process branch is chosen by isRingerProcess(). The same flag is attached to the
        // crash report.
        boolean isRingerProcess = app.isRingerProcess();
        app.getAnalyticsLogger().logNonFatal(throwable, String.format(Locale.getDefault(), "isRingerProcess: %b", isRingerProcess));
        Log.e("videocallid", String.valueOf(throwable.getMessage()));
        // in the ringer process the app schedules a restart and kills itself instead of passing the crash on
        if (isRingerProcess) {
            // The system ringtone is given back before the restart is scheduled and the process is
            // killed.
            this.callController.setSystemRingtoneSilenced(false);
            PhoneStateService.scheduleRestart(context);
            app.getAnalyticsLogger().logEventWithParam(AnalyticEvent.TerminateApp, "UNCAUGHT_EXCEPTION");
            // The kill runs on a new thread after a 1000 ms pause. An interrupt is only logged,
            // and the kill still happens.
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.logError(e);
                }
                App.killApp(context);
            }).start();
            return;
        }
        // Outside the ringer branch, the crash goes on to the previous default handler.
        getDefaultHandler().uncaughtException(thread, throwable);
    }
}
