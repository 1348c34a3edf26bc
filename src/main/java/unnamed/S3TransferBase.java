/*
 * Moves video files between local storage and the S3 bucket "vci-video" through the S3Manager
 * singleton. Uploads run through TransferUtility and block on a latch until the transfer ends.
 * Downloads stream the object into a file while ProgressInputStream reports progress to an
 * optional Handler. Both report success as a boolean. Other failures propagate as exceptions.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Utility class for interacting S3 - upload/download
 */

public abstract class S3TransferBase {

    private static final String TAG = "cfq";

    protected static boolean uploadFile(final String fileId, final String path, final long fileLength, final Handler progResponseHandler) throws Exception {
        return uploadFileWithProgress(fileId, path, fileLength, progResponseHandler);
    }

    protected static  void deleteVideo(final String key) {
        S3Manager.getInstance().getClient().deleteObject("vci-video", key);
    }

    /**
     * Blocks the calling thread until the upload reaches COMPLETED, CANCELED or FAILED, or an
     * error is reported. It returns true only when the observer's final state is COMPLETED.
     */
    private static boolean uploadFileWithProgress(final String fileId, final String path, final long fileLength, final Handler progResponseHandler) throws Exception {
        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(fileLength);
        final TransferUtility transferUtility = S3Manager.getInstance().getTransferUtility();
        // A count of one is enough, because any terminal state or error releases the single waiter
        // in this method.
        final CountDownLatch latch = new CountDownLatch(1);

        final TransferObserver observer = transferUtility.upload(
            "vci-video", fileId, new File(path));

        observer.setTransferListener(new TransferListener() {
            private long lastReportSize;
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED || state == TransferState.CANCELED
                    || state == TransferState.FAILED) {
                    latch.countDown();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Messages are throttled to steps of more than 20 KiB (20480 bytes). From
                // lastReportSize 0, a callback at 15000 bytes sends nothing, one at 30000 sends
                // and records 30000, and the next message needs more than 50480.
                if (progResponseHandler != null && (bytesCurrent - lastReportSize) > 20 * 1024) {
                    lastReportSize = bytesCurrent;
                    Message message = ProgressInputStream.buildProgressMessage("progress_update", bytesCurrent);
                    progResponseHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // Releasing the latch here keeps the caller from waiting forever when the transfer
                // fails with an exception instead of a state change.
                latch.countDown();
            }
        });
        latch.await();
        TransferState transferState = observer.getState();
        return (transferState == TransferState.COMPLETED);
    }

    /**
     * Replaces fileName with the object named key from "vci-video". It returns true only when a
     * non-empty download matches the object's Content-Length exactly, so a short or empty read
     * returns false and leaves a partial file behind.
     */
    protected static boolean downloadFile(
        final String key,
        final String fileName,
        final Handler progResponseHandler) throws Exception {
        long readBytes = 0;
        File file = new File(fileName);

        // The old file is removed first, so even a failed download never leaves stale content at
        // this path.
        if (file.exists()) {
            file.delete();
        }

        InputStream objectStream = null;
        FileOutputStream fileLocalObjectOutputStream = null;
        ProgressInputStream progressInputStream = null;

        try {
            final AmazonS3Client client = S3Manager.getInstance().getClient();
            final S3Object object = client.getObject("vci-video", key);
            ObjectMetadata metaData = object.getObjectMetadata();
            long expectedSize = metaData.getContentLength();
            objectStream = object.getObjectContent();
            progressInputStream = new ProgressInputStream(objectStream, progResponseHandler);
            fileLocalObjectOutputStream = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int length;

            // The loop stops when read returns -1 at end of stream. Every chunk is counted so the
            // total can be checked against expectedSize.
            while ((length = progressInputStream.read(buffer)) > 0) {
                fileLocalObjectOutputStream.write(buffer, 0, length);
                readBytes += length;
            }

            return readBytes > 0 && readBytes == expectedSize;
        } finally {
            // All three streams are closed in finally, even when getObject or a write throws.
            // Closing the wrapper first and then the raw stream it wraps is harmless.
            if (progressInputStream != null) {
                progressInputStream.close();
            }

            if (null != objectStream) {
                objectStream.close();
            }

            if (null != fileLocalObjectOutputStream) {
                fileLocalObjectOutputStream.close();
            }
        }
    }
}
