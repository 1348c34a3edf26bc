/*
 * Downloads one stored video per request on the IntentService worker thread, retrying up to three
 * times. On success it records the download, adds the file to the gallery, posts a completion
 * notification and broadcasts the item. start sends the video's bundle as extras, onHandleIntent
 * checks the injected quota tracker, handleIntent checks connectivity and rebuilds the item, and
 * runDownload drives the sequence. Per-request state lives in fields that each run resets or
 * overwrites, and the progress Handler reads fileSize and lastProgress. Notification id 3254 is
 * shared by the foreground notification, progress updates and dismissal.
 */
package org.mitarex.avesha.vcicore.aws.task;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.perf.metrics.Trace;

import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppConfig;
import unnamed.AppComponentHolder;
import unnamed.FileUtils;
import unnamed.LogUtils;
import unnamed.MediaUtils;
import unnamed.NetworkUtils;
import unnamed.PerformanceTracer;
import unnamed.UploadQuota;
import unnamed.VideoStore;
import unnamed.VideoThumbnails;

public class ServiceDownloadVideo extends AbstractServiceQueue {
    private static final String serviceName = "ServiceDownloadVideo";

    /**
     * Set by scanFile and read inside its own callbacks to start the scan and then disconnect.
     */
    public MediaScannerConnection mediaScanner;
    public UploadQuota uploadQuota;

    /**
     * Last percentage shown in the notification; runDownload resets it to 0 before each download
     * so throttling starts fresh.
     */
    private double lastProgress;
    private int fileSize;
    private ItemVideo video;

    private Bitmap thumbnail;
    private Uri videoUri;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Bound to the looper of the thread that constructs the service, so progress messages are
     * handled there rather than on the worker thread running onHandleIntent.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                long value = data.getLong("progress_update");
                // The long is cut to int before dividing by the video size to get a percentage,
                // e.g. 250000 of 1000000 bytes gives 25.0.
                double progress = ((double) (int) value) / fileSize * 100.0;
                // Only jumps of more than 10 points repaint the notification: from 20, a value of
                // 28 is skipped, while 31 is shown and becomes the new baseline.
                if (progress - lastProgress > 10) {
                    lastProgress = progress;
                    updateProgressNotification((int) lastProgress);
                }
            }
            return true;
        }
    });

    public ServiceDownloadVideo() {
        super(serviceName);
    }

    /**
     * On Android O and later the service is started as a foreground service, and onCreate calls
     * startForeground to meet that requirement.
     */
    public static void start(Context ctx, ItemVideo video) {
        Intent intent = createIntent(ctx, video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    /**
     * Offline requests only show an error and lower the count. Online, the count is
     * lowered whether or not a video could be read from the extras.
     */
    private void handleIntent(Intent intent) {
        final Context context = getApplicationContext();

        // check network
        if (!NetworkUtils.isOnline(context)) {
            showError(context.getString(R.string.aws_msg_NotOnline));
            decrementActive();
            return;
        }

        // get request details
        video = ItemVideo.fromBundle(intent.getExtras());

        // download video
        if(video != null) {
            runDownload();
        }

        decrementActive();
    }

    // try to download the file
    // retry a few times if necessary
    private boolean downloadWithRetry(int maxAttempts) {
        boolean success = false;
        int attempt = 0;
        // Success breaks out before the 10 second wait, but each failed attempt, including the
        // last, sleeps, so three failures spend about 30 seconds waiting before false is returned.
        while(attempt < maxAttempts) {
            try {
                // S3VciVideo.putFile is given the remote path, the local target path and the
                // progress Handler; a false return or an exception counts as a failed attempt.
                if(S3VciVideo.putFile(video.getPathToVideo(), video.getLocalPathToVideo(), progressHandler)) {
                    // success, do any post processing before leaving loop
                    videoUri = VideoThumbnails.parseUri(video.getLocalPathToVideo());
                    thumbnail = VideoThumbnails.loadScaledBitmap(getApplicationContext(), videoUri);
                    if(thumbnail != null) {
                        MediaUtils.saveBitmap(thumbnail, video.getLocalPathToThumb(), VideoThumbnails.pngFormat, 90);
                    }
                    success = true;
                    break;
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }

            // sleep 10 seconds before the next attempt
            try { Thread.sleep(10 * 1000); }
            catch (InterruptedException e) { LogUtils.logError(e); }

            ++attempt;
        }
        return success;
    }

    /**
     * The whole item travels as extras so handleIntent can rebuild it with ItemVideo.fromBundle.
     */
    private static Intent createIntent(Context ctx, ItemVideo sv) {
        Intent intent = new Intent(ctx, ServiceDownloadVideo.class);
        intent.putExtras(sv.toBundle());
        return intent;
    }

    // update the notification progress bar
    private void updateProgressNotification(int progress) {
        // Max is 100 because the progress handler passes percentages, not byte counts.
        NotificationHelper.updateProgress(getApplicationContext(), 3254, notificationBuilder, 100, progress);
    }

    // show error notification
    private void showError(String message) {
        NotificationHelper.showDownloadError(getApplicationContext(), message);
    }

    // run the download task
    // update UI status, handle errors and cleanup when finished
    private void runDownload() {
        Trace perfTrace = PerformanceTracer.startTrace("aws_downloadVideo");
        Context context = getApplicationContext();
        boolean result = false;

        // fileSize must be loaded before any progress message arrives, since the handler divides
        // by it; thumbnail is cleared so the progress notification does not show an image from the
        // previous request.
        loadFileSize();
        lastProgress = 0;
        thumbnail = null;
        showNotification();
        result = downloadWithRetry(3);

        // If storing the updated item throws, result turns false and an error is shown, but the
        // downloaded file stays on disk because deletion only happens when the transfer itself
        // failed.
        if(result) {
            // increment db count of downloads
            video.incrementDownloaded();

            // store the updated item
            try {
                VideoStore.markDownloaded(video);

            } catch (Exception e) {
                LogUtils.logError(e);
                result = false;
            }
        }
        else {
            // delete partial downloads
            FileUtils.deleteFile(video.getLocalPathToVideo());
        }

        // cleanup temp files and notify user
        if(result) {
            // Only a fully recorded download reaches the gallery, the success notification, quota
            // usage and the broadcast.
            addToGallery();
            showCompletedNotification();
            reportUsage();

            // broadcast to UIs
            broadcastComplete();
        }
        else {
            showError(context.getString(R.string.aws_tray_download_error));
        }

        // Runs after both success and failure to remove the progress notification.
        finish();
        perfTrace.stop();
    }

    // add video to the native gallery app
    private void addToGallery() {
        final Context context = getApplicationContext();
        final String albumName = context.getString(R.string.aws_storage_album);
        final String fileExt = FileUtils.getExtension(video.getLocalPathToVideo());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.ALBUM, albumName);
        values.put(MediaStore.Video.Media.TITLE, video.getCaption());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The MIME type is built from the file extension, e.g. an extension of mp4 gives
        // video/mp4.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + fileExt);
        // No _data path: MediaStore refuses it, and scanFile below indexes the file itself.

        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The scan broadcast targets the URI of the new MediaStore row, and scanFile then indexes
        // the file by its path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        scanFile(video.getLocalPathToVideo());
    }

    // broadcast message to update UIs
    private void broadcastComplete() {

        // Receivers get the same bundle layout that start sends, so they can rebuild the item.
        Intent intent = AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.aws.task.servicedownloadvideo");
        intent.putExtras(video.toBundle());

        getApplicationContext().sendBroadcast(intent);
    }

    // set the size of the remote video
    private void loadFileSize() {
        // The size is narrowed to int for the percentage math in the progress handler.
        fileSize = (int) video.getSize();
    }

    // record the downloaded video size
    private void reportUsage() {
        // uploadQuota is injected in onCreate.
        uploadQuota.addUsage(video.getSize());
    }

    // create Notification
    @SuppressWarnings("deprecation")
    private Notification createNotification() {
        Context ctx = getApplicationContext();
        // Kept in notificationBuilder so showNotification and later progress updates reuse this
        // same notification.
        notificationBuilder = NotificationHelper.buildTransferProgressBuilder(ctx, NotificationHelper.NotificationType.DOWNLOAD, null, 100, 0, null);
        Notification notification = notificationBuilder.build();
        // Ongoing and no-clear flags keep the user from swiping the notification away while the
        // service runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    // show progress Notification with the video caption
    @SuppressWarnings("deprecation")
    private void showNotification() {
        Context ctx = getApplicationContext();
        Notification notification;

        // On Android O and later onCreate has already built the builder, so this branch updates
        // it; on older versions the first request builds it in the else branch, and later requests
        // in the same service instance reuse it.
        if (notificationBuilder != null) {
            notificationBuilder.setContentText(video.getCaption());
            if (thumbnail != null) {
                notificationBuilder.setLargeIcon(thumbnail);
            }

            notificationBuilder.setProgress(100, 0, false);

            notification = notificationBuilder.build();
        } else {
            notificationBuilder = NotificationHelper.buildTransferProgressBuilder(getApplicationContext(), NotificationHelper.NotificationType.DOWNLOAD, video.getCaption(), 100, 0, thumbnail);

            notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        // Posting under 3254, the same id used by startForeground, replaces that notification
        // instead of adding a second one.
        NotificationHelper.notifyById(ctx, 3254, notification);
    }

    // clear download Notification
    private void dismissNotification() {
        Context ctx = getApplicationContext();
        NotificationHelper.dismissNotification(ctx, 3254);
    }

    // show download complete notification
    private void showCompletedNotification() {
        Context ctx = getApplicationContext();
        // Uses the videoUri and thumbnail set by the successful attempt in downloadWithRetry;
        // thumbnail may be null if it could not be loaded.
        NotificationHelper.showDownloadSuccess(ctx, videoUri, thumbnail);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must precede onHandleIntent, which reads uploadQuota.
        AppComponentHolder.get().inject(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(3254, createNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true removes the notification along with the foreground state.
            stopForeground(true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests arriving before the quota tracker is ready are dropped, and still lower the
        // count.
        if(intent != null && uploadQuota.isReady()) {
            handleIntent(intent);
        } else if (intent != null) {
            // Only non-null intents lower the count; a null intent is ignored entirely.
            decrementActive();
        }
    }

    public void scanFile(final String path) {

        final Context context = getApplicationContext();

        mediaScanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // Scanning starts only once the connection is up; a null MIME type lets the
                // scanner infer the type from the file.
                mediaScanner.scanFile(path, null);
            }

            @Override
            public void onScanCompleted(String s, Uri uri) {
                // Disconnects only when the completed path matches the requested one.
                if (s.equals(path)) {
                    mediaScanner.disconnect();
                }
            }
        });

        mediaScanner.connect();
    }

    /**
     * Only the progress notification is dismissed; no fields or files are reset here.
     */
    public void finish() {

        dismissNotification();
    }
}
