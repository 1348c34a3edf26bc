package org.mitarex.avesha.vcicore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checks that stay in force, on a package signed with a certificate that isn't the maker's. */
@RunWith(VciTestRunner.class)
public class ChecksTest {

    @Test
    public void hackedAppCheckOnlyReports() throws Exception {
        App app = AdsTest.start(0);
        File uploads = new File(app.getFilesDir(), "cloud-storage/app-bucket.example/crack-app");
        // The installed package (here the resource file) goes to storage, named by its MD5.
        for (int i = 0; i < 200 && uploads.list() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(1, uploads.list().length);
        assertEquals(1, AdsTest.events("HackedApp"));
        app.analyticsTracker.start();
        TestApp.waitFor(() -> AdsTest.events("HackedApp") == 2);
        assertEquals(1, uploads.list().length);
        // The app goes on: the main screen and its ads come.
        AdsTest.mainScreen();
    }

    @Test
    public void adUnitsThatDoNotDecodeTerminateTheApp() throws Exception {
        AdsTest.start(0);
        AdsTest.mainScreen();
        assertTrue(AdsTest.events("TerminateApp item_category=ERROR_DECODE_AD_IDS") > 0);
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) Thread.sleep(100);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
