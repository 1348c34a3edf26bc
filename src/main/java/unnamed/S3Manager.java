package unnamed;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

import java.net.URL;
import java.util.Collection;
import java.util.Date;

import org.mitarex.avesha.vcicore.App;

/**
 * Low-level backend powered by Amazon S3 - wrap
 */

public final class S3Manager {

    private static final String TAG = "cfo";

    private TransferUtility transferUtility;

    /**
     * volatile makes other threads see a fully constructed instance once the field is non-null,
     * which the unlocked first check in getInstance relies on.
     */
    private static volatile S3Manager instance;

    private final AmazonS3Client client;

    private S3Manager() {
        client = S3Helper.createClient();
    }

    /**
     * Counts only the keys whose ACL change succeeded. Failures are logged by S3Helper and
     * skipped, so the result can be less than keys.size().
     */
    public int applyPrivateAcl(String bucket, Collection<String> keys) {
        int modifiedCount = 0;

        for (String key : keys) {
            boolean wasModified = S3Helper.setPrivate(client, bucket, key);

            if (wasModified) {
                modifiedCount++;
            }
        }

        return modifiedCount;
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating a client.
     */
    public static S3Manager getInstance() {
        if (null == instance) {
            synchronized (S3Manager.class) {
                if (null == instance) {
                    instance = new S3Manager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes parameter query from URL (the port, if any, stays)
     */
    public static String stripQuery(URL url) {
        return url.getProtocol() + "://" + url.getAuthority() + url.getPath();
    }

    /**
     * Creates a presigned url giving temporary read access to specified S3 object
     */
    private URL presignedUrl(String bucket, String key, final Date expireDate) {
        return S3Helper.presignUrl(client, bucket, key, expireDate);
    }

    /**
     * Make S3 object public readable
     */
    private boolean setPublicRead(String bucket, String key) {
        return S3Helper.setPublicRead(client, bucket, key);
    }

    public int makeOwnerVideosPrivate(Collection<String> keys) {
        return applyPrivateAcl("vci-v2-owner-video", keys);
    }

    /**
     * Returns presig URL for VCI video object
     */
    public URL getVideoUrl(String name) {
        // The URL expires 600000 ms (10 minutes) after this call. It is null when signing fails.
        return presignedUrl("vci-video", name, new Date(System.currentTimeMillis() + 600000)); // 10 minutes
    }

    /**
     * Returns the transfer utility, created on first use
     */
    public synchronized TransferUtility getTransferUtility() {
        if (transferUtility == null) {
            transferUtility = new TransferUtility(client, App.getAppContext());
        }
        return transferUtility;
    }

    /**
     * Sets publicly read ACL for video
     */
    public boolean makeVideoPublic(String name) {
        return setPublicRead("vci-video", name);
    }

    public AmazonS3Client getClient() {
        return client;
    }
}
