package unnamed;

import java.io.File;
import java.net.URI;

/**
 * Stand-in for Firebase Storage (not served). The storage server is replaced by a folder on this
 * machine: a bucket "gs://NAME" is the folder cloud-storage/NAME in the app's files.
 */
public final class CloudStorage {
    private static final CloudStorage instance = new CloudStorage();

    private CloudStorage() {
    }

    public static CloudStorage getInstance() {
        return instance;
    }

    public StorageNode fromUrl(String url) {
        final File root = new File(AppServices.getContext().getFilesDir(), "cloud-storage");
        return new StorageNode(new File(root, URI.create(url).getHost()));
    }
}
