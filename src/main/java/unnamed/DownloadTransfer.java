package unnamed;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.TransferManager;

import java.io.File;
import java.io.IOException;

import org.mitarex.avesha.vcicore.aws.s3.models.TransferModel;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

/**
 * Downloads an object of the bucket into a local file named after the part of the key that
 * follows "vr-name_", decrypting it when a cipher is given.
 */
public final class DownloadTransfer extends TransferModel {
    private final String bucket;
    private final String key;
    private final boolean temporary;
    private final CryptoManager crypto;

    /** Where the file goes; null means the base directory. */
    public File targetDir;
    public volatile File file;
    public volatile Download download;
    public volatile TransferModel.Status status;

    public DownloadTransfer(Context context, TransferManager transferManager, String bucket, String key,
                            boolean temporary, CryptoManager crypto) {
        this(context, transferManager, bucket, key, temporary, null, crypto);
    }

    /**
     * The listener gets the download's progress events; temporary puts the file in the temp
     * directory instead.
     */
    public DownloadTransfer(Context context, TransferManager transferManager, String bucket, String key,
                            boolean temporary, ProgressListener listener, CryptoManager crypto) {
        super(context, transferManager, listener);
        this.bucket = bucket;
        this.key = key;
        this.temporary = temporary;
        this.crypto = crypto;
    }

    /**
     * With wait, returns when the download has ended, with status COMPLETED or FAILED; an
     * encrypted file is decrypted then, so a cipher needs wait. Without wait, the listener learns
     * the end from the events, and a download that cannot start reports a failed event.
     */
    public void start(boolean wait) {
        File local = temporary ? getTempFile(key) : getLocalFile(key);
        if (local != null && targetDir != null) {
            local = new File(targetDir, local.getName());
        }
        file = local;
        try {
            if (local == null) {
                throw new IOException("Not a contact file: " + key);
            }
            File target = (crypto != null) ? getTempFile(key) : local;
            target.getParentFile().mkdirs();
            GetObjectRequest request = new GetObjectRequest(bucket, key);
            if (transferListener != null) {
                request.setProgressListener(transferListener);
            }
            status = Status.IN_PROGRESS;
            download = transferManager.download(request, target);
            if (wait) {
                download.waitForCompletion();
                if (crypto != null) {
                    crypto.checkKey();
                    local.getParentFile().mkdirs();
                    byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(target);
                    org.apache.commons.io.FileUtils.writeByteArrayToFile(local, crypto.decryptBytes(data));
                    if (!target.equals(local)) {
                        target.delete();
                    }
                }
                status = Status.COMPLETED;
            }
        } catch (AmazonClientException | InterruptedException | IOException | BaseCryptoException e) {
            LogUtils.logError(e);
            status = Status.FAILED;
            if (!wait && transferListener != null) {
                transferListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_FAILED_EVENT));
            }
        }
    }
}
