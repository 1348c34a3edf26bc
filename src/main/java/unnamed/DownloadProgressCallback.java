package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import org.mitarex.avesha.vcicore.GooglePlusDownloadVideoService;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

/**
 * Turns the byte counts that MediaDownloader sends into the percentage of the service's progress
 * notification.
 */
public final class DownloadProgressCallback implements Handler.Callback {
    private final GooglePlusDownloadVideoService service;

    public DownloadProgressCallback(GooglePlusDownloadVideoService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        MediaDownloader.FileInfo fileInfo = GooglePlusDownloadVideoService.getFileInfo(service);
        NotificationCompat.Builder builder = GooglePlusDownloadVideoService.getNotificationBuilder(service);
        // Without a known size there is no percentage to show.
        if (fileInfo == null || builder == null || fileInfo.size <= 0) {
            return false;
        }
        double progress = 100.0 * (Long) msg.obj / fileInfo.size;
        // Only whole-percent steps are posted, so the notification is not flooded.
        if ((int) progress > (int) GooglePlusDownloadVideoService.getProgress(service)) {
            GooglePlusDownloadVideoService.setProgress(service, progress);
            builder.setContentText(fileInfo.name);
            NotificationHelper.updateProgress(service.getApplicationContext(),
                    GooglePlusDownloadVideoService.getNotificationId(), builder, 100, (int) progress);
        }
        return true;
    }
}
