package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Firebase Storage upload task (not served): the outcome of StorageNode.upload.
 */
public final class UploadJob extends Task<UploadJob.Snapshot> {
    UploadJob(Exception failure) {
        super(failure == null ? new Snapshot() : null, failure);
    }

    /** The state of a finished upload. */
    public static final class Snapshot {
    }
}
