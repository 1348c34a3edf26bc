/*
 * Downloads the media item behind a URI into the video directory on an IntentService worker
 * thread, showing progress and then a success or error notification. startDownload passes the URI
 * as the string extra "uri", and onHandleIntent parses it back. The Handler created in the
 * constructor wraps DownloadProgressCallback and is passed to MediaDownloader.download. The
 * callback reads and updates this service's builder, progress and file info through the static
 * accessors. Every exit from the download path dismisses the progress notification in the finally
 * block.
 */
package org.mitarex.avesha.vcicore;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.BaseIntentService;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

import unnamed.DownloadProgressCallback;
import unnamed.LogUtils;
import unnamed.MediaDownloader;
import unnamed.NotificationIds;
import unnamed.VideoThumbnails;

public class GooglePlusDownloadVideoService extends BaseIntentService {

    private static final String logTag = GooglePlusDownloadVideoService.class.getSimpleName();

    /**
     * One fixed id, so each progress update replaces the same notification and the finally block
     * can dismiss it.
     */
    private static final int notificationId = NotificationIds.GOOGLE_PLUS_DOWNLOAD;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private MediaDownloader.FileInfo fileInfo;
    /**
     * Progress value as a double, read and written by the progress callback only through
     * getProgress and setProgress.
     */
    private double progress = 0;

    private Handler progressHandler;

    public GooglePlusDownloadVideoService() {
        super(logTag);
        // The Handler binds to the Looper of the thread that constructs the service. Progress
        // messages are therefore processed there rather than on the worker thread running
        // onHandleIntent.
        progressHandler = new Handler(new DownloadProgressCallback(this));
    }

    // accessors used by the progress callback
    public static NotificationCompat.Builder getNotificationBuilder(GooglePlusDownloadVideoService service) {
        return service.notificationBuilder;
    }

    public static double getProgress(GooglePlusDownloadVideoService service) {
        return service.progress;
    }

    /**
     * Returns the stored value so the caller can use it in the same expression.
     */
    public static double setProgress(GooglePlusDownloadVideoService service, double progress) {
        service.progress = progress;
        return progress;
    }

    public static int getNotificationId() {
        return notificationId;
    }

    public static MediaDownloader.FileInfo getFileInfo(GooglePlusDownloadVideoService service) {
        return service.fileInfo;
    }

    public static void startDownload(BaseActivity activity, Uri data) {
        Intent intent = new Intent(activity, GooglePlusDownloadVideoService.class);
        intent.putExtra("uri", data.toString());
        activity.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may deliver a null intent, and such a call does nothing.
        if (intent != null) {
            Uri data = Uri.parse(intent.getStringExtra("uri"));

            Context context = getApplicationContext();
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            try {
                // Starts with a maximum of 100 and progress 0, and uses "video.mpeg" as the shown
                // name because the real file info is not fetched yet.
                notificationBuilder = NotificationHelper.buildTransferProgressBuilder(getApplicationContext(),
                        NotificationHelper.NotificationType.DOWNLOAD, "video.mpeg", 100, 0, null);
                Notification notification = notificationBuilder.build();
                // The flags are set on the built Notification so the user cannot clear it while
                // the download runs.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(notificationId, notification);

                final Bitmap thumbnail;
                // A null result means no file info was found, so no download is attempted and the
                // error notification is shown.
                fileInfo = MediaDownloader.getFileInfo(context, data);
                if (fileInfo != null) {
                    // The random prefix keeps two downloads of files with the same name from
                    // overwriting each other, e.g. "<uuid>-clip.mp4".
                    String filename = UUID.randomUUID().toString() + "-" + fileInfo.name;
                    // Blocks this worker thread until the download ends and posts progress to
                    // progressHandler along the way; a null return is treated as failure.
                    Uri downloadedUri = MediaDownloader.download(context, data,
                            new File(VideoThumbnails.getVideoDir(), filename), progressHandler);
                    if (downloadedUri != null) {
                        thumbnail = VideoThumbnails.loadScaledBitmap(context, downloadedUri);
                        NotificationHelper.showDownloadSuccess(getApplicationContext(), downloadedUri, thumbnail);
                    } else {
                        NotificationHelper.showDownloadError(getApplicationContext(),
                                getString(org.mitarex.avesha.videocallid.R.string.aws_tray_download_error));
                    }
                } else {
                    NotificationHelper.showDownloadError(getApplicationContext(),
                            getString(org.mitarex.avesha.videocallid.R.string.aws_tray_download_error));
                }
            } catch (IOException e) {
                // Only IOException is caught. It is logged, and no error notification is shown on
                // this path.
                LogUtils.logError(e);
            } finally {
                // Runs after success, failure or any exception and removes the ongoing progress
                // notification by its id.
                NotificationHelper.dismissNotification(getApplicationContext(), notificationId);
            }
        }
    }
}
