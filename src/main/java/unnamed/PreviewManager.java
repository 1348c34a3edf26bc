package unnamed;

import com.amazonaws.services.s3.AmazonS3Client;

import java.net.URL;
import java.util.Date;

/**
 * Gives the web address of a friend's video or thumbnail in the owner video bucket. Objects made
 * public here are made private again when FoundFriendsActivity closes.
 */
public final class PreviewManager {
    private static final String BUCKET = "vci-v2-owner-video";
    private static PreviewManager instance;

    private final AmazonS3Client client = S3Manager.getInstance().getClient();

    private PreviewManager() {
    }

    public static synchronized PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /**
     * The address without the signature, so it can be read only once the object is public. Null
     * when signing fails.
     */
    public String getUrl(String key) {
        URL url = S3Helper.presignUrl(client, BUCKET, key, new Date(System.currentTimeMillis() + 600000));
        return (url == null) ? null : S3Manager.stripQuery(url);
    }

    /**
     * Makes the object publicly readable and returns its address, or null when that fails.
     */
    public String fetchPreview(String key) {
        return S3Helper.setPublicRead(client, BUCKET, key) ? getUrl(key) : null;
    }
}
