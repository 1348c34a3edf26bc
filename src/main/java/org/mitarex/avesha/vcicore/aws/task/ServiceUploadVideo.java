/*
 * Uploads one recorded video per request, skipping files whose head checksum matches a stored
 * video. It uploads the video and a JPEG thumbnail, saves the item with an optional score comment,
 * and records one quota credit. runUpload drives the steps and deletes earlier remote files when a
 * later step fails, then cleanup removes the notification, local thumbnail and bitmap. Progress
 * uses one combined scale: video bytes, then thumbnail bytes offset by the video size, then a
 * fixed 2048 share for the database save. Notification id 3252 is shared by the foreground,
 * progress and dismissal calls.
 */
package org.mitarex.avesha.vcicore.aws.task;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.DbItemVideos;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.Comment;
import unnamed.CommentStore;
import unnamed.FileUtils;
import unnamed.LogUtils;
import unnamed.MediaUtils;
import unnamed.NetworkUtils;
import unnamed.PerformanceTracer;
import unnamed.UploadQuota;
import unnamed.VideoDetails;
import unnamed.VideoStore;
import unnamed.VideoThumbnails;

public class ServiceUploadVideo extends AbstractServiceQueue {

    private static final String serviceName = "ServiceUploadVideo";

    /**
     * Injected in onCreate and checked for readiness before each request is handled.
     */
    public UploadQuota uploadQuota;
    /**
     * Holds the value from FileUtils.computeAdler32 in isDuplicate, which is used for the
     * duplicate lookup and also passed to insertNewItem in saveItem.
     */
    public long uploadSize;

    /**
     * Maximum of the progress bar: video size plus thumbnailWeight plus the written thumbnail's
     * length, set in prepareThumbnail.
     */
    private int totalProgress;
    /**
     * Progress units set aside for the database save; saveItem reports half after the item is
     * stored and the rest at the end.
     */
    private int thumbnailWeight = 2048;
    private Bitmap thumbnail;
    private String thumbPath;
    private VideoDetails request;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Both handlers are bound to the looper of the thread that constructs the service; video bytes
     * start at 0 on the combined bar.
     */
    private Handler videoHandler = new Handler(msg -> {
            updateProgressFromMessage(0, msg);
            return true;
    });

    /**
     * Thumbnail bytes are offset by the video size so the bar keeps climbing after the video
     * finishes, e.g. with a 1000000 byte video, 3000 thumbnail bytes show as 1003000.
     */
    private Handler thumbHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateProgressFromMessage((int) request.getFileSize(), msg);
            return true;
        }
    });

    public ServiceUploadVideo() {
        super(serviceName);
    }

    /**
     * Returns the remote path from S3VciVideo.uploadFile, or null when it throws; runUpload treats
     * a null or empty result as failure.
     */
    private String uploadFile(S3VciVideo.TypeFile t, String path, Handler handler) {
        String token = null;

        try {
            token = S3VciVideo.uploadFile(t, path, handler);

        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return token;
    }

    /**
     * The max is totalProgress, so callers pass positions on the combined byte scale rather than
     * percentages.
     */
    private void updateProgress(int progress) {
        NotificationHelper.updateProgress(getApplicationContext(), 3252, notificationBuilder, totalProgress, progress);
    }

    /**
     * On Android O and later the service is started as a foreground service, and onCreate calls
     * startForeground to meet that requirement.
     */
    public static void start(Context ctx, VideoDetails request) {
        Intent intent = createIntent(ctx, request);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    /**
     * Offline requests only show an error and lower the count; every online request lowers the
     * count once runUpload ends.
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
        request = VideoDetails.fromBundle(intent.getExtras());
        runUpload();

        // done
        decrementActive();
    }

    // remove an uploaded file after a later step has failed
    private void deleteRemoteFile(String path) {

        try {
            S3VciVideo.deleteFile(path);

        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    // save the item details to SimpleDb
    // called only after the S3 files are successfully uploaded
    private boolean saveItem(String pathToVideo, String pathToThumb) {

        // Creates the item with the author noname, the remote video path, the remote thumbnail
        // path (null when none was uploaded), the value in uploadSize and the country code of the
        // default locale.
        DbItemVideos item = DbItemVideos.insertNewItem(request.getDeviceId(),
                request.getName(),
                "noname",
                pathToVideo,
                request.getFileSize(),
                request.getDuration(),
                pathToThumb,
                uploadSize,
                Locale.getDefault().getCountry());

        if(request.getTags() != null) {
            item.setTags(request.getTags());
        }

        // create comment if there's one
        Comment comment = null;
        // A score of 0 means no rating, so neither a score nor a comment is attached.
        if(request.getScore() != 0) {
            item.setScore(request.getScore());
            comment = Comment.create(item.getId(),
                    request.getDeviceId(),
                    "noname",
                    request.getScore(),
                    request.getComment());
        }

        // the item counts as saved even if storing the comment fails
        boolean saved = false;
        try {
            VideoStore.putVideo(item);

            // With totalProgress 1032048 the bar moves to 1031024 here and to the full total once
            // any comment is stored; if putComment throws it stays at 1031024 while true is still
            // returned.
            updateProgress(totalProgress - (thumbnailWeight / 2));
            saved = true;

            if(comment != null) {
                CommentStore.putComment(comment);
            }
            updateProgress(totalProgress);
            return true;

        } catch (Exception e) {
            LogUtils.logError(e);
        }

        return saved;
    }

    /**
     * Extras hold VideoDetails.toBundle so handleIntent can rebuild the request with fromBundle.
     */
    private static Intent createIntent(Context ctx, VideoDetails rv) {
        Intent intent = new Intent(ctx, ServiceUploadVideo.class);
        intent.putExtras(VideoDetails.toBundle(rv));
        return intent;
    }

    // show error notification
    private void showError(String message) {
        NotificationHelper.showUploadError(getApplicationContext(), message);
    }

    // run the upload task
    // update UI status, handle errors and cleanup when finished
    private void runUpload() {
        Trace perfTrace = PerformanceTracer.startTrace("aws_uploadVideo");
        Context context = getApplicationContext();

        String path = null;
        String remoteThumb = null;
        boolean result = false;

        // A duplicate only shows an error: no progress notification, upload or cleanup happens.
        if(isDuplicate()) {
            showError(getApplicationContext().getString(R.string.aws_msg_video_already));
        }
        else {
            // set the thumbnail and get the total upload size
            prepareThumbnail();
            // prepareThumbnail must run first, since the notification's maximum and large icon
            // come from totalProgress and thumbnail.
            showNotification();

            // upload the file to S3 storage
            path = uploadFile(S3VciVideo.TypeFile.Video, request.getFilePath(), videoHandler);
            result = !TextUtils.isEmpty(path);
            if (!result) {
                showError(context.getString(R.string.aws_tray_upload_error));
            }

            // upload the thumbnail
            if(result && !TextUtils.isEmpty(thumbPath)) {
                remoteThumb = uploadFile(S3VciVideo.TypeFile.Thumb, thumbPath, thumbHandler);
                result = !TextUtils.isEmpty(remoteThumb);

                // A failed thumbnail upload deletes the video already uploaded before showing the
                // error.
                if(!result) {
                    // remove the uploaded file
                    deleteRemoteFile(path);
                    showError(context.getString(R.string.aws_tray_upload_error));
                }
            }

            // save the item details to simple db
            if(result) {
                // If saving fails, both remote files are deleted; the remote thumbnail is deleted
                // only when a local thumbnail existed, which is exactly when it was uploaded.
                if(saveItem(path, remoteThumb)) {
                    showCompletedNotification();
                    recordUsage();
                }
                else {
                    // remove the uploaded file
                    deleteRemoteFile(path);

                    // also thumbnail
                    if(!TextUtils.isEmpty(thumbPath)) {
                        deleteRemoteFile(remoteThumb);
                    }

                    // notify user
                    showError(context.getString(R.string.aws_tray_saveToSimpleDB));
                }
            }

            // clean up
            cleanup();
        }

        // The trace covers duplicate rejections as well as full uploads.
        perfTrace.stop();
    }

    // look for video/thumb duplicate
    private boolean isDuplicate() {

        boolean result = false;
        try {
            // generate the checksum from the head of the file
            uploadSize = FileUtils.computeAdler32(request.getFilePath(), 10240L);
            // If reading the file or the lookup throws, the video is treated as not a duplicate
            // and the upload goes ahead.
            result = VideoStore.hasVideoWithCheckSum(uploadSize);
        }
        catch (Exception e) {
            LogUtils.logError(e);
        }

        return result;
    }

    // create and write the thumbnail file
    // set totalProgress
    private void prepareThumbnail() {

        // The temp directory must exist before saveBitmap writes the thumbnail into it.
        FileUtils.ensureDirectory(VideoThumbnails.getUploadTmpDir());

        // Starts from the video size plus thumbnailWeight; the thumbnail's length is added only
        // once it is written, e.g. 1000000 + 2048 + 30000 = 1032048.
        totalProgress = (int) (thumbnailWeight + request.getFileSize());

        // generate the thumbnail
        Bitmap bitmap = MediaUtils.getVideoThumbnailFromPath(getApplicationContext(), request.getFilePath());
        if(bitmap != null) {
            // Scaled to the video_thumb_size dimension before it is saved and used as the
            // notification icon.
            thumbnail = MediaUtils.resizeToMaxDimension(bitmap, getResources().getDimensionPixelSize(R.dimen.video_thumb_size));
            if(thumbnail != null) {
                // set the path and location
                thumbPath = createThumbnailPath();

                // write the file and update progress
                boolean result = false;
                try {
                    result = MediaUtils.saveBitmap(thumbnail, thumbPath, VideoThumbnails.jpegFormat, 90);
                }
                catch (IOException e) {
                    LogUtils.logError(e);
                }

                // On a failed write thumbPath is cleared, so runUpload skips the thumbnail upload
                // and totalProgress leaves out its length.
                if(result) {
                    // get the file length
                    File file = new File(thumbPath);
                    int fileSize = (int) file.length();
                    totalProgress += fileSize;
                }
                else {
                    // clear vars
                    thumbPath = null;
                }
            }
        }
    }

    // set path using local video path
    private String createThumbnailPath() {

        File local = new File(request.getFilePath());
        // The name is FileUtils.getExtension of the video's file name plus .vci, placed in the
        // upload temp directory.
        File thumb = new File(VideoThumbnails.getUploadTmpDir(), FileUtils.getExtension(local.getName()) + ".vci");

        return thumb.getAbsolutePath();
    }

    // count the completed upload
    private void recordUsage() {
        // Adds one credit per completed upload, whereas the download service adds the video's size
        // as usage.
        uploadQuota.addCredit(1L);
    }

    // build the initial upload Notification for the foreground service
    @SuppressWarnings("deprecation")
    private Notification createNotification() {
        Context ctx = getApplicationContext();
        // Stored for reuse by showNotification, which replaces this max of 100 with totalProgress.
        notificationBuilder = NotificationHelper.buildTransferProgressBuilder(ctx, NotificationHelper.NotificationType.UPLOAD, null, 100, 0, null);
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    // show Notification with uploaded thumbnail
    @SuppressWarnings("deprecation")
    private void showNotification() {
        Context ctx = getApplicationContext();
        Notification notification;

        // Reuses the builder from onCreate on Android O and later; older versions build it here on
        // the first request.
        if (notificationBuilder != null) {
            notificationBuilder.setContentText(request.getName());
            if (thumbnail != null) {
                notificationBuilder.setLargeIcon(thumbnail);
            }

            // Resets the bar to 0 out of this request's totalProgress.
            notificationBuilder.setProgress(totalProgress, 0, false);

            notification = notificationBuilder.build();
        } else {
            notificationBuilder = NotificationHelper.buildTransferProgressBuilder(ctx, NotificationHelper.NotificationType.UPLOAD, request.getName(), totalProgress, 0, thumbnail);

            notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        // Same id as the foreground notification, so this replaces it instead of adding another.
        NotificationHelper.notifyById(ctx, 3252, notification);
    }

    // clear upload Notification
    private void dismissNotification() {
        Context ctx = getApplicationContext();
        NotificationHelper.dismissNotification(ctx, 3252);
    }

    // show upload complete notification
    private void showCompletedNotification() {
        Context ctx = getApplicationContext();
        NotificationHelper.showUploadSuccess(ctx);
    }

    // update the progress bar in the notification
    protected void updateProgressFromMessage(int progressOffset, Message msg) {
        Bundle b = msg.getData();
        if(b != null) {
            // No throttling here: each message repaints the notification at the offset plus the
            // reported count.
            long val = b.getLong("progress_update");

            int progress = progressOffset + (int) val;
            updateProgress(progress);
        }
    }

    // cleanup when finished
    // done after success or failure
    public void cleanup() {

        // clear Notification
        dismissNotification();

        // Deletes the local thumbnail and recycles the bitmap so the next request starts with
        // neither; cleanup runs after success and failure, but not for duplicates.
        if(!TextUtils.isEmpty(thumbPath)) {
            // delete the local thumbnail
            FileUtils.deleteFile(thumbPath);
        }
        thumbPath = null;

        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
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
            startForeground(3252, createNotification());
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
            // A null intent is ignored and does not lower the count.
            decrementActive();
        }
    }
}
