package org.mitarex.avesha.vcicore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analytics events through the Firebase Analytics stand-in, and the remote config defaults. */
@RunWith(VciTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for every drawer item
public class AnalyticsTest {

    @Test
    public void listCountsAndScreensAreLogged() throws Exception {
        TestApp.completeSetup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(() -> AdsTest.events("CountVideoContacts value=0") == 1);
        OptionsTest.clickDrawerItem(main, R.string.nav_settings);
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("select_content")
                && log.msg.contains("item_id=SettingsActivity") && log.msg.contains("content_type=screen")).count());
    }

    /** Remote config reads its defaults: the in-call themes are offered, and the profiler is off. */
    @Test
    public void remoteConfigDefaultsShowThemesAndTurnTheProfilerOff() throws Exception {
        TestApp.completeSetup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(TestApp.find(main.getWindow().getDecorView(), main.getString(R.string.nav_incall_theme_wizard)));
        assertTrue(ShadowLog.getLogsForTag("Trace").stream().noneMatch(log -> log.msg.startsWith("onCreateMainActivity")));
    }
}
