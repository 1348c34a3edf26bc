/*
 * Static S3 helpers over an AmazonS3 client passed in by the caller, plus a factory for that
 * client. Presigning and ACL changes catch AmazonClientException, log it, and report failure
 * through the return value instead of throwing.
 */
package unnamed;

import com.amazonaws.AmazonClientException;
import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.net.URL;
import java.util.Date;

/**
 * S3 utilities
 */

public final class S3Helper {

    private S3Helper() {

    }

    /**
     * The client takes its credentials and region (or the set endpoint, addressed path-style) from
     * AwsCredentialsHolder.
     */
    static AmazonS3Client createClient() {
        final AmazonS3Client s3Client = new AmazonS3Client(AwsCredentialsHolder.getProvider());
        if (AwsCredentialsHolder.setEndpoint(s3Client)) {
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return s3Client;
    }

    /**
     * Builds a GET URL that is valid until expire. It returns null when the client throws
     * AmazonClientException, so callers must check for null.
     */
    public static URL presignUrl(final AmazonS3 client, final String bucket, final String key, final Date expire) {
        URL url =null;

        try {
            url = client.generatePresignedUrl(bucket, key, expire, HttpMethod.GET);
        } catch (final AmazonClientException e) {
            LogUtils.logError(e);
        }

        return url;
    }

    public static  boolean setPublicRead(final AmazonS3 client, String bucket, String key) {
        return setAcl(client, bucket, key, CannedAccessControlList.PublicRead);
    }

    /**
     * Shared by setPublicRead and setPrivate. Returns true when the ACL call completes and false
     * after logging an AmazonClientException.
     */
    private static  boolean setAcl(final AmazonS3 client, final String bucket, final String key, final CannedAccessControlList acl) {
        try {
            client.setObjectAcl(bucket, key, acl);
        } catch (final AmazonClientException e) {
            LogUtils.logError(e);
            return false;
        }
        return true;
    }

    public static boolean setPrivate(final AmazonS3 client, String bucket, String key) {
        return setAcl(client, bucket, key, CannedAccessControlList.Private);
    }
}
