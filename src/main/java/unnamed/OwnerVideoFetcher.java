package unnamed;

import android.util.Pair;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

/**
 * Counts the files a user keeps in a bucket (under "userId/") and their total size in bytes.
 */
public final class OwnerVideoFetcher {
    private OwnerVideoFetcher() {
    }

    public static Pair<Integer, Long> fetch(AmazonS3 s3, String bucket, String userId) {
        int count = 0;
        long size = 0L;
        ObjectListing listing = s3.listObjects(bucket, userId + "/");
        while (true) {
            for (S3ObjectSummary summary : listing.getObjectSummaries()) {
                count++;
                size += summary.getSize();
            }
            if (!listing.isTruncated()) {
                break;
            }
            listing = s3.listNextBatchOfObjects(listing);
        }
        return new Pair<>(count, size);
    }
}
