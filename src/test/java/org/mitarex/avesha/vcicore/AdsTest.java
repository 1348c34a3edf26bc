package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;
import org.mitarex.avesha.vcicore.ads.AdStarter;
import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.DbItemVideos;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.callhandler.InCallActivity;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.observers.TestObserver;

import unnamed.AppConfig;
import unnamed.VideoStore;
import unnamed.VideoThumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads (interstitials, banner, rewarded video) and the rules that let them show. */
@RunWith(VciTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialShowsAfterVideosAreGivenToContacts() throws Exception {
        FakeContacts.install().addContact("Ann", "555-0101");
        start(8);
        Uri video = ContactsTest.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        MainActivity main = mainScreen();
        main.findViewById(R.id.fab_add).performClick();
        ContactsTest.chooseInDialog(0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        ContactsTest.choose(main, SelectContactActivity.class, "Ann");

        TestApp.waitFor(() -> shown("Interstitial") == 1);
        assertEquals(-Ad.MainInterstitial.getRewardPerClick(), credits(Ad.MainInterstitial));
    }

    /** No screen of the program asks for the banner; the drawer screen's ad manager shows it in a given container. */
    @Test
    public void bannerLoadsIntoItsContainer() throws Exception {
        start(4);
        RelativeLayout box = banner(mainScreen());
        TestApp.waitFor(() -> box.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    /** When a call ends, the after-call rule starts AdStarter: the first loads the ad, the next call's shows it. */
    @Test
    public void afterCallInterstitialShowsWhenTheNextCallEnds() throws Exception {
        App app = start(8);
        Intent call = new Intent(app, InCallActivity.class).putExtra("call-state", "Talk").putExtra("caller-info",
                CallerInfo.createOnIncomingCall(ContactsTest.helper(), "555-0199").toBundle());
        for (int i = 0; i < 2; i++) {
            ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class, call).setup();
            // As PhoneStateManager tells the call screen that the call ended.
            app.sendBroadcast(AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_END_INCALL"));
            TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                    && AdStarter.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
            AdStarter starter = Robolectric.buildActivity(AdStarter.class, shadowOf(app).getNextStartedActivity()).setup().get();
            TestApp.waitFor(starter::isFinishing);
            assertEquals(i, shown("Interstitial"));
        }
        assertEquals(2, events("AdShowAfterInCall"));
    }

    /**
     * The store asks for a rewarded video before a preview: the first try finds none loaded and is
     * refused while it loads; the next shows it, credits its reward and runs the preview.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void rewardedVideoComesBeforeAStorePreview() throws Exception {
        TestApp.localAws();
        start(8);
        String caption = seed();
        MainActivity main = mainScreen();
        ListView list = openStore(main);

        choose(list, caption, VideoItemContextMenu.PreviewVideo);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events("AdNoFillRejectAction item_category=PreviewVideo"));
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(list, caption, VideoItemContextMenu.PreviewVideo);
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(1, shown("Rewarded video"));
        // The video's reward came in (one unit from the stand-in); the preview took its price of five.
        TestApp.waitFor(() -> credits(Ad.StreamingViewRingtoneRewardedVideo) == 1 - 5);
    }

    @Test
    public void adsWaitOutTheFirstDaysAndCallsInProgress() throws Exception {
        App app = start(0);
        MainActivity main = mainScreen();
        RelativeLayout box = banner(main);
        AdHookAppEvents events = ((ContactsFragment) main.getCurrentFragment()).adHookEvents;
        TestObserver<Ad> interstitial = events.requestMainInterstitial().test();
        callEnded(app);
        idle();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(0, box.getChildCount());
        interstitial.assertNoValues();
        assertEquals(0, credits(Ad.MainInterstitial));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The banner waits three days, the interstitials a week, the after-call rule its own three days.
        firstRun(4);
        RelativeLayout later = banner(main);
        events.requestMainInterstitial().test().assertNoValues();
        callEnded(app);
        TestApp.waitFor(() -> later.getChildCount() == 1);
        assertEquals(AdStarter.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No after-call ad while the phone is in a call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        callEnded(app);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // A reinstall doesn't start the week again: videos kept from ten days ago date the first run.
        firstRun(0);
        File kept = new File(VideoThumbnails.getVideoDir(), "kept.mp4");
        Files.write(kept.toPath(), ContactsTest.media("kept.mp4"));
        kept.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10));
        events.requestMainInterstitial().test().assertValue(Ad.MainInterstitial);
    }

    /** Enough credits, earned by watching rewarded videos, let the store's actions run without an ad. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void creditsLetStoreActionsRunWithoutAnAd() throws Exception {
        TestApp.localAws();
        App app = start(8);
        app.getSharedPreferences("AdUserRewardStorage", 0).edit().putInt(Ad.StreamingViewRingtoneRewardedVideo.getAdName(), 5).commit();
        String caption = seed();
        MainActivity main = mainScreen();
        choose(openStore(main), caption, VideoItemContextMenu.PreviewVideo);
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(0, shown("Rewarded video"));
        assertEquals(0, events("AdNoFillRejectAction"));
    }

    // ---- helpers shared by these tests ----

    /**
     * A user who finished the wizard on a device with storage, first run that many days ago. The
     * package is signed, as every installed one is, with a certificate that isn't the maker's.
     */
    static App start(int daysSinceFirstRun) {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        ContactsTest.start();
        firstRun(daysSinceFirstRun);
        return app;
    }

    static void firstRun(int daysAgo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppUpdater", 0).edit()
                .putLong("first_run_app", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit();
    }

    /** The main screen, once its ad manager has come (ads are on for an unpaid user). */
    static MainActivity mainScreen() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(() -> main.getAdManager().isPresent());
        return main;
    }

    /** Analytics events logged (through the Firebase stand-in) that start with this text. */
    static int events(String prefix) {
        return (int) ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith(prefix)).count();
    }

    private static int shown(String kind) {
        return (int) ShadowLog.getLogsForTag("AdMob").stream().filter(log -> log.msg.startsWith(kind)).count();
    }

    private static int credits(Ad ad) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AdUserRewardStorage", 0).getInt(ad.getAdName(), 0);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The call screen's news that it closed after a call (not a preview). */
    private static void callEnded(App app) {
        AdHookAppEvents.sendFinishInCallBroadcast(app, AdHookAppEvents.IncomingCallScreenType.FullscreenActivity, false);
    }

    private static RelativeLayout banner(MainActivity main) {
        FrameLayout host = new FrameLayout(main);
        RelativeLayout box = new RelativeLayout(main);
        box.setId(View.generateViewId());
        host.addView(box);
        main.getAdManager().get().showBanner(main, Ad.MainBanner, host, box.getId());
        return box;
    }

    /** A checked video in the store, not downloaded here; returns its caption. */
    private static String seed() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.mp4");
        Files.write(video.toPath(), ContactsTest.media("ad.mp4"));
        String caption = "ads " + UUID.randomUUID();
        DbItemVideos item = DbItemVideos.insertNewItem("uploader", caption, "noname",
                S3VciVideo.uploadFile(S3VciVideo.TypeFile.Video, video.getPath(), null), video.length(), 5000,
                S3VciVideo.uploadFile(S3VciVideo.TypeFile.Thumb, video.getPath(), null), caption.hashCode(), "US");
        item.setChecked(true);
        VideoStore.putVideo(item);
        return caption;
    }

    private static ListView openStore(MainActivity main) throws InterruptedException {
        OptionsTest.clickDrawerItem(main, R.string.nav_video_store);
        ListView list = main.findViewById(android.R.id.list);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The row's context menu action, then OK to the ad consent where it is asked. */
    private static void choose(ListView list, String caption, VideoItemContextMenu action) {
        int row = 0;
        while (!caption.equals(((DbItemVideos) list.getItemAtPosition(row)).getCaption())) row++;
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i) == action) items.performItemClick(items.getChildAt(i), i, i);
        }
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent.isShowing() && TestApp.find(consent.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.msg_request_show_ad)) != null) {
            ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
