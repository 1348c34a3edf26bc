package unnamed;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;

import java.io.File;
import java.io.IOException;

import org.mitarex.avesha.vcicore.aws.s3.models.TransferModel;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

/**
 * Uploads a local file to the bucket under "<user id>/vr-name_<file name>", encrypted first when a
 * cipher is given.
 */
public final class UploadTransfer extends TransferModel {
    private final String bucket;
    private final File localFile;
    private final CryptoManager crypto;

    public volatile TransferModel.Status status;
    /** The object key, set once the upload has completed. */
    public String serverUrl;

    public UploadTransfer(Context context, TransferManager transferManager, String bucket, File localFile,
                          CryptoManager crypto) {
        super(context, transferManager, null);
        this.bucket = bucket;
        this.localFile = localFile;
        this.crypto = crypto;
    }

    /**
     * With wait, returns when the upload has ended, with status COMPLETED or FAILED.
     */
    public void start(boolean wait) {
        String key = String.format(FILE_NAME_FORMAT, userId, localFile.getName());
        File source = (crypto != null) ? getTempFile(key) : localFile;
        try {
            if (crypto != null) {
                crypto.checkKey();
                source.getParentFile().mkdirs();
                byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(localFile);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(source, crypto.encryptBytes(data));
            }
            status = Status.IN_PROGRESS;
            Upload upload = transferManager.upload(bucket, key, source);
            if (wait) {
                upload.waitForCompletion();
                serverUrl = key;
                status = Status.COMPLETED;
            }
        } catch (AmazonClientException | InterruptedException | IOException | BaseCryptoException e) {
            LogUtils.logError(e);
            status = Status.FAILED;
        } finally {
            if (crypto != null && wait) {
                source.delete();
            }
        }
    }
}
