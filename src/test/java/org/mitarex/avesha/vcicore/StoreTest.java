package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.DbItemVideos;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.task.MakePrivateS3ObjectService;
import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;
import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;
import org.mitarex.avesha.vcicore.aws.ui.CustomFilterDlg;
import org.mitarex.avesha.vcicore.aws.ui.SortVideoOption;
import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.S3Manager;
import unnamed.SdbClientHolder;
import unnamed.UploadQuota;
import unnamed.VideoDetails;
import unnamed.VideoStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.mitarex.avesha.vcicore.TestApp.find;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;

/** The video store, from the main screen's Video store item, against the local AWS stand-in. */
@RunWith(VciTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StoreTest {
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
    private static final byte[] THUMB = {'j', 'p', 'g'};

    private App app;
    private MainActivity main;
    private ListView list;

    @Before
    public void startApp() throws Exception {
        TestApp.localAws();
        app = TestApp.completeSetup();
    }

    @Test
    public void storeListsNewestVideosWithThumbnailsAndPages() throws Exception {
        String tag = UUID.randomUUID().toString();
        for (int i = 0; i < 11; i++) {
            seed(i + " " + tag, 2048);
        }
        openStore();
        assertEquals(10, list.getCount());
        ItemVideo newest = (ItemVideo) list.getItemAtPosition(0);
        assertEquals("10 " + tag, newest.getCaption());
        waitFor(() -> new File(newest.getLocalPathToThumb()).exists());
        assertArrayEquals(THUMB, Files.readAllBytes(new File(newest.getLocalPathToThumb()).toPath()));
        View row = list.getChildAt(0);
        assertEquals("10 " + tag, ((TextView) row.findViewById(R.id.title)).getText().toString());

        // The last row asks for the next page, as the list does when it is scrolled to.
        list.getAdapter().getView(9, null, list);
        waitFor(() -> list.getCount() > 10);
        assertEquals("0 " + tag, ((ItemVideo) list.getItemAtPosition(10)).getCaption());
    }

    @Test
    public void previewOpensAReadableUrlThatIsMadePrivateLater() throws Exception {
        String caption = "preview " + UUID.randomUUID();
        ItemVideo video = seed(caption, 2048);
        openStore();
        choose(caption, VideoItemContextMenu.PreviewVideo);

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        URL url = new URL(viewer.getData().toString());
        assertTrue(url.getPath().endsWith(video.getPathToVideo()));
        assertEquals(200, status(url));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() > 9 * 60 * 1000);
        Intent later = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(MakePrivateS3ObjectService.class, later).create().handleIntent();
        assertEquals(403, status(url));
    }

    @Test
    public void downloadSavesTheFileAndCountsIt() throws Exception {
        String caption = "download " + UUID.randomUUID();
        ItemVideo video = seed(caption, 2048);
        openStore();
        long usage = quota().getTotalTime();
        choose(caption, VideoItemContextMenu.DownloadVideo);
        Service service = runDownload();

        assertEquals(3254, shadowOf(service).getLastForegroundNotificationId());
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(video.getLocalPathToVideo()).toPath()));
        assertEquals("0000000001", attribute("vciVideos", video.getId(), "downloaded"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(3254));
        assertEquals(app.getString(R.string.aws_tray_download_succes),
                shadowOf(shadowOf(notifications).getNotification(3255)).getContentText().toString());
        // This month's usage of the account, in megabytes.
        assertEquals(usage + 2048, quota().getTotalTime());
        Item stat = select("select * from vci_v2_users_stat where accountId = '" + quota().getCallId().get() + "'").get(0);
        assertEquals(quota().getTotalTime(), (long) (Float.parseFloat(value(stat, "download")) * 1024 * 1024));
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date()), value(stat, "month"));
    }

    @Test
    public void widgetDialogDownloadsThroughTheSamePath() throws Exception {
        ItemVideo video = seed("dialog " + UUID.randomUUID(), 2048);
        shadowOf(app).clearStartedServices();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class,
                DialogActivity.createIntent(app, video.getId())).setup().get();
        waitFor(() -> dialog.uploadQuota.isReady());
        dialog.findViewById(R.id.btnOk).performClick();
        runDownload();

        assertTrue(dialog.isFinishing());
        assertTrue(new File(video.getLocalPathToVideo()).exists());
        assertEquals("0000000001", attribute("vciVideos", video.getId(), "downloaded"));
    }

    /** Offline, a download only says so, and the queue stays free for later ones. */
    @Test
    public void offlineDownloadsLeaveTheQueueFree() throws Exception {
        ItemVideo video = seed("offline " + UUID.randomUUID(), 2048);
        quotaReady();
        int active = ServiceDownloadVideo.getActiveCount();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 3; i++) {
            ServiceDownloadVideo.incrementActive(); // as the store's Download item does
            ServiceDownloadVideo.start(app, video);
            runDownload();
        }
        assertEquals(active, ServiceDownloadVideo.getActiveCount());
        assertFalse(ServiceDownloadVideo.isBusy());
    }

    @Test
    public void downloadOverTheMonthlyQuotaIsRefused() throws Exception {
        String caption = "big " + UUID.randomUUID();
        seed(caption, 600L * 1024 * 1024);
        openStore();
        choose(caption, VideoItemContextMenu.DownloadVideo);

        waitFor(() -> snackbar() != null);
        assertEquals(app.getString(R.string.aws_limit_download_exhausted), snackbar());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void sharedVideoIsUploadedWithThumbnailItemAndComment() throws Exception {
        File file = video("holiday.mp4", 30000);
        UploadVideoActivity upload = upload(share(file));
        // Not like a camera's file name (a UUID would be).
        String caption = "upload " + UUID.randomUUID().toString().replace('-', ' ');
        ((EditText) upload.findViewById(R.id.etCaption)).setText(caption);
        upload.findViewById(R.id.tvTags).performClick();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        tags.getListView().performItemClick(tags.getListView().getChildAt(1), 1, 1);
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RatingBar) upload.findViewById(R.id.rbScore)).setRating(4);
        shadowOf(app).clearStartedServices();
        upload.findViewById(R.id.btnOk).performClick();
        assertTrue(upload.isFinishing());
        runUpload();

        Item item = select("select * from vciVideos where caption = '" + caption + "'").get(0);
        assertEquals(upload.uploadQuota.getCallId().get(), value(item, "deviceId"));
        assertEquals("music", value(item, "tag"));
        assertEquals("0000000004", value(item, "score_sum"));
        AmazonS3 s3 = S3Manager.getInstance().getClient();
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                IOUtils.toByteArray(s3.getObject("vci-video", value(item, "url")).getObjectContent()));
        assertTrue(s3.doesObjectExist("vci-video", value(item, "url_thumbnail")));
        Item comment = select("select * from vciComments where videoId = '" + item.getName() + "'").get(0);
        assertEquals("0000000004", value(comment, "score"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.aws_tray_upload_succes),
                shadowOf(shadowOf(notifications).getNotification(3253)).getContentText().toString());
    }

    @Test
    public void uploadOfAVideoTooLongOrTooLargeShowsTheLimits() throws Exception {
        File tooLong = video("long.mp4", 121000);
        File tooLarge = video("large.mp4", 30000);
        try (RandomAccessFile sparse = new RandomAccessFile(tooLarge, "rw")) {
            sparse.setLength(20L * 1024 * 1024 + 1);
        }
        // One picked with the store's Upload item, one shared from another app.
        seed("limits " + UUID.randomUUID(), 2048);
        openStore();
        shadowOf(main).clickMenuItem(R.id.action_upload);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(tooLong)));
        Intent picked = shadowOf(main).getNextStartedActivity();
        for (Object[] mistake : new Object[][]{{picked, R.id.tvVideoDurationHaved}, {share(tooLarge), R.id.tvFileSizeHaved}}) {
            UploadVideoActivity upload = upload((Intent) mistake[0]);
            shadowOf(app).clearStartedServices();
            upload.findViewById(R.id.btnOk).performClick();
            assertFalse(upload.isFinishing());
            Dialog limits = ShadowDialog.getLatestDialog();
            assertNotNull(find(limits.getWindow().getDecorView(), app.getString(R.string.aws_limit_dlg_title)));
            assertEquals(Color.RED, ((TextView) limits.findViewById((Integer) mistake[1])).getCurrentTextColor());
            assertNull(shadowOf(app).peekNextStartedService());
        }
    }

    @Test
    public void duplicateUploadIsRefusedAndAFailedSaveRemovesTheUpload() throws Exception {
        File file = video(UUID.randomUUID() + ".mp4", 30000);
        String callId = quotaReady();
        ServiceUploadVideo.start(app, new VideoDetails.Builder("first", file.getPath(), file.length(), callId).build());
        runUpload();
        assertEquals(1, select("select * from vciVideos where deviceId = '" + callId + "' and caption = 'first'").size());

        // The same file again: its checksum is in the store.
        ServiceUploadVideo.start(app, new VideoDetails.Builder("again", file.getPath(), file.length(), callId).build());
        runUpload();
        assertEquals(app.getString(R.string.aws_msg_video_already), uploadMessage());
        assertEquals(0, select("select * from vciVideos where caption = 'again'").size());

        // A caption SimpleDB refuses (over 1024 bytes): the item fails after the files went up.
        File other = video(UUID.randomUUID() + ".mp4", 30000);
        char[] caption = new char[1100];
        Arrays.fill(caption, 'c');
        ServiceUploadVideo.start(app, new VideoDetails.Builder(new String(caption), other.getPath(), other.length(), callId).build());
        runUpload();
        assertEquals(app.getString(R.string.aws_tray_saveToSimpleDB), uploadMessage());
        for (S3ObjectSummary object : S3Manager.getInstance().getClient().listObjects("vci-video").getObjectSummaries()) {
            assertFalse(object.getKey(), object.getKey().endsWith(other.getName()));
        }
    }

    @Test
    public void rateAndLikeAreStoredAndTheLikedListShowsThem() throws Exception {
        String caption = "rate " + UUID.randomUUID();
        ItemVideo video = seed(caption, 2048);
        openStore();
        choose(caption, VideoItemContextMenu.Rate);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rbScore)).setRating(4);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.msg_action_rate_success).equals(snackbar()));
        assertEquals("0000000004", attribute("vciVideos", video.getId(), "score_sum"));
        assertEquals("0000000001", attribute("vciVideos", video.getId(), "score_count"));
        String account = quota().getCallId().get();
        assertEquals("0000000004", value(select("select * from vciComments where videoId = '" + video.getId() + "'").get(0), "score"));

        choose(caption, VideoItemContextMenu.Like);
        waitFor(() -> app.getString(R.string.aws_msg_as_liked_video).equals(snackbar()));
        assertEquals(account, attribute("vciVideos", video.getId(), "liked"));
        sortBy(SortVideoOption.Liked);
        waitFor(() -> list.getCount() == 1);
        assertEquals(caption, ((ItemVideo) list.getItemAtPosition(0)).getCaption());
    }

    @Test
    public void downloadedVideoIsOfferedAsAContactsVideoRingtone() throws Exception {
        String caption = "ringtone " + UUID.randomUUID();
        ItemVideo video = seed(caption, 2048);
        File local = new File(video.getLocalPathToVideo());
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), VIDEO);
        openStore();
        choose(caption, VideoItemContextMenu.SetAsVideoContact);

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent setAs = shadowOf(main).getNextStartedActivity();
        assertEquals(SetAsVideoToneActivity.class.getName(), setAs.getComponent().getClassName());
        assertEquals(local.getAbsolutePath(), setAs.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void sortAndCustomFilterSelectTheirItems() throws Exception {
        String mark = UUID.randomUUID().toString();
        seed("alpha " + mark, 2048, "funny");
        seed("beta " + mark, 2048, "music", "funny");
        seed("gamma " + mark, 0);
        openStore();
        sortBy(SortVideoOption.Size);
        waitFor(() -> captions().indexOf("gamma " + mark) == 0);

        // The caption is searched in lower case; tags must all be among the chosen ones.
        filter("BETA " + mark);
        waitFor(() -> captions().equals(Collections.singletonList("beta " + mark)));
        filter(mark, 0, 1);
        waitFor(() -> captions().equals(Arrays.asList("beta " + mark, "alpha " + mark)));
        assertEquals("Music, Funny ", ((TextView) list.getChildAt(0).findViewById(R.id.tags)).getText().toString());
    }

    @Test
    public void quotaAccountIsTheDeviceUserWithThisMonthsUsage() throws Exception {
        String callId = quotaReady();
        UploadQuota quota = app.uploadQuota;
        long downloaded = quota.getTotalTime();
        long uploads = quota.getUsedTime();
        quota.addUsage(3 * 1024 * 1024);
        VideoStore.putVideo(DbItemVideos.insertNewItem(callId, "mine", "noname", "k", 1, 1, null, 1, "US"));

        reload(quota);
        assertEquals(callId, quota.getCallId().get());
        assertEquals(downloaded + 3 * 1024 * 1024, quota.getTotalTime());
        assertEquals(uploads + 1, quota.getUsedTime());
        assertFalse(quota.isLimitReached());
    }

    @Test
    public void lockedAccountReachesTheLimitAndCannotUpload() throws Exception {
        String callId = quotaReady();
        lock(callId, true);
        try {
            reload(app.uploadQuota);
            assertTrue(app.uploadQuota.isLimitReached());
            openStore();
            assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_upload).isVisible());
        } finally {
            lock(callId, false);
        }
    }

    private static void lock(String account, boolean locked) {
        SdbClientHolder.getInstance().getClient().putAttributes(new PutAttributesRequest("vci_v2_users", account,
                Collections.singletonList(new ReplaceableAttribute("lock", String.valueOf(locked), true))));
    }

    @Test
    public void offlineQuotaAccountIsAskedForAgainWhenTheNetworkReturns() throws Exception {
        quotaReady();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        int receivers = connectivityReceivers();
        shadowOf(network).setActiveNetworkInfo(null);
        boolean[] ready = listen(app.uploadQuota);
        waitFor(() -> connectivityReceivers() > receivers);
        assertFalse(ready[0]);

        shadowOf(network).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
        waitFor(() -> ready[0]);
    }

    private int connectivityReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            count += wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION) ? 1 : 0;
        }
        return count;
    }

    private String quotaReady() throws Exception {
        waitFor(() -> app.uploadQuota.isReady());
        shadowOf(app).clearStartedServices();
        return app.uploadQuota.getCallId().get();
    }

    private static void reload(UploadQuota quota) throws Exception {
        boolean[] ready = listen(quota);
        waitFor(() -> ready[0]);
    }

    private static boolean[] listen(UploadQuota quota) {
        boolean[] ready = {false};
        quota.addListener(new UploadQuota.Listener() {
            @Override
            public void onReady() {
                ready[0] = true;
            }

            @Override
            public void onUnavailable() {
            }
        });
        return ready;
    }

    private UploadQuota quota() {
        return app.uploadQuota;
    }

    private File video(String name, int duration) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (new String(VIDEO, "ISO-8859-1") + UUID.randomUUID()).getBytes("ISO-8859-1"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** A video shared from another app, which offers the upload screen for it. */
    private Intent share(File file) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        boolean offered = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(share, 0)) {
            offered |= UploadVideoActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(offered);
        return share.setClass(app, UploadVideoActivity.class);
    }

    /** The upload screen after its terms. */
    private UploadVideoActivity upload(Intent intent) throws Exception {
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> upload.findViewById(R.id.aws_dlg_upload).getVisibility() == View.VISIBLE);
        return upload;
    }

    private Service runDownload() throws Exception {
        return runService(ServiceDownloadVideo.class);
    }

    private void runUpload() throws Exception {
        runService(ServiceUploadVideo.class);
    }

    /** The service the app started, run as the system runs it. */
    private Service runService(Class<? extends IntentService> service) throws Exception {
        Intent[] start = {null};
        waitFor(() -> {
            for (Intent next; start[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                start[0] = service.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return start[0] != null;
        });
        Service running = Robolectric.buildIntentService(service, start[0]).create().handleIntent().destroy().get();
        ShadowLooper.idleMainLooper();
        return running;
    }

    private String uploadMessage() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(3253)).getContentText().toString();
    }

    private String snackbar() {
        TextView text = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private void sortBy(SortVideoOption option) {
        shadowOf(main).clickMenuItem(R.id.action_sort);
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (option.getDescription().equals(items.getItemAtPosition(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void filter(String caption, int... tags) {
        sortBy(SortVideoOption.CustomFiler);
        View form = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            form = fragment instanceof CustomFilterDlg ? fragment.getView() : form;
        }
        ((EditText) form.findViewById(R.id.etCaption)).setText(caption);
        if (tags.length > 0) {
            form.findViewById(R.id.tvTags).performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            for (int tag : tags) {
                picker.getListView().performItemClick(picker.getListView().getChildAt(tag), tag, tag);
            }
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        form.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> captions() {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            captions.add(((ItemVideo) list.getItemAtPosition(i)).getCaption());
        }
        return captions;
    }

    private static List<Item> select(String query) {
        return SdbClientHolder.getInstance().getClient().select(new SelectRequest(query, true)).getItems();
    }

    private static String value(Item item, String name) {
        for (Attribute attribute : item.getAttributes()) {
            if (name.equals(attribute.getName())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    private ItemVideo seed(String caption, long size, String... tags) throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), VIDEO);
        File thumb = new File(app.getCacheDir(), "clip.jpg");
        Files.write(thumb.toPath(), THUMB);
        DbItemVideos item = DbItemVideos.insertNewItem("uploader", caption, "noname",
                S3VciVideo.uploadFile(S3VciVideo.TypeFile.Video, video.getPath(), null), size, 5000,
                S3VciVideo.uploadFile(S3VciVideo.TypeFile.Thumb, thumb.getPath(), null), caption.hashCode(), "US");
        item.setChecked(true);
        item.setTags(tags.length > 0 ? tags : null);
        VideoStore.putVideo(item);
        return VideoStore.getVideoByName(item.getId());
    }

    /** The main screen's drawer item, then the first page of the list. */
    private void openStore() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View item = find(main.getWindow().getDecorView(), main.getString(R.string.nav_video_store));
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices();
        list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
    }

    /** The row's context menu, then the ad consent if it is asked. */
    private void choose(String caption, VideoItemContextMenu action) throws Exception {
        int position = row(caption);
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i) == action) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent instanceof AlertDialog && consent.isShowing()
                && find(consent.getWindow().getDecorView(), app.getString(R.string.msg_request_show_ad)) != null) {
            ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private int row(String caption) {
        for (int i = 0; i < list.getCount(); i++) {
            if (caption.equals(((ItemVideo) list.getItemAtPosition(i)).getCaption())) {
                return i;
            }
        }
        throw new AssertionError("no row " + caption);
    }

    private static String attribute(String domain, String item, String name) {
        for (Attribute attribute : SdbClientHolder.getInstance().getClient()
                .getAttributes(new GetAttributesRequest(domain, item)).getAttributes()) {
            if (name.equals(attribute.getName())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    private static int status(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
