package org.mitarex.avesha.vcicore;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import unnamed.VciUncaughtExceptionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash reports, the trace log behind Settings' bug report, and the ringer process's restart. */
@RunWith(VciTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for every drawer item
public class CrashReportTest {

    @Test
    public void raisedTestExceptionIsInTheBugReport() throws Exception {
        SettingsActivity settings = OptionsTest.openSettings();
        OptionsTest.openDeveloperDialog(settings);
        RuntimeException[] raised = new RuntimeException[1];
        try {
            OptionsTest.chooseInDialog(1); // raise exception
        } catch (RuntimeException e) {
            raised[0] = e;
        }
        crash(raised[0]);

        // Started again after the crash, Settings offers the bug report.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        OptionsTest.openDeveloperDialog(settings);
        OptionsTest.chooseInDialog(0); // send bug report
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(raised[0].getMessage()));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.throwable == raised[0]));
    }

    /** The ringer process (call watcher, ringer) starts App with its own name: a crash there restarts the watcher. */
    @Test
    public void crashInTheRingerProcessRestartsTheWatcher() throws Exception {
        App app = TestApp.completeSetup();
        Thread.UncaughtExceptionHandler mainProcess = Thread.getDefaultUncaughtExceptionHandler();
        ActivityManager.RunningAppProcessInfo ringer = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":ringer", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(ringer));
        app.onCreate();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof VciUncaughtExceptionHandler);
        assertNotSame(mainProcess, Thread.getDefaultUncaughtExceptionHandler());

        crash(new IllegalStateException("ringer crash"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PhoneStateService.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, AdsTest.events("TerminateApp item_category=UNCAUGHT_EXCEPTION"));
        for (int i = 0; i < 30 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) Thread.sleep(100);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Throws on a thread of the app, so the thread's uncaught exception goes to the default handler as on a device. */
    private static void crash(RuntimeException exception) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw exception;
        });
        thread.start();
        thread.join();
    }
}
