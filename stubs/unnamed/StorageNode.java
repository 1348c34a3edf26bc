package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a Firebase Storage reference (not served): a path in the local folder that stands
 * for the bucket (see CloudStorage).
 */
public final class StorageNode {
    private final File file;

    StorageNode(File file) {
        this.file = file;
    }

    public StorageNode child(String path) {
        return new StorageNode(new File(file, path));
    }

    /** Stores the stream's bytes at this path; the content type is not kept. */
    public UploadJob upload(InputStream stream, FileMetadata metadata) {
        final File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs())
            return new UploadJob(new IOException("Cannot create " + parent));
        try (OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            return new UploadJob(e);
        }
        return new UploadJob(null);
    }
}
