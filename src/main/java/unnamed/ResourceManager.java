package unnamed;

import java.io.File;

import org.mitarex.avesha.vcicore.App;

/**
 * The local folders that hold what the account brought to this device: the friends' videos
 * (primary), the files waiting to be uploaded (secondary) and the transfer files in the cache
 * (default).
 */
public final class ResourceManager {
    private static ResourceManager instance;

    public final File primaryResource = VideoThumbnails.getVideoFriendsDir();
    public final File secondaryResource = VideoThumbnails.getUploadTmpDir();

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public static File getDefaultResource() {
        return CacheDirs.getInternalCacheDir(App.getAppContext());
    }
}
