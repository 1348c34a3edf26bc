/*
 * Copies each bundled video asset listed in AssetVideoItem into the video directory from
 * VideoThumbnails and returns a map from item to its local file. An item whose copy fails is left
 * out of the map, so callers must treat a missing key as having no video.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.mitarex.avesha.vcicore.wizard.AssetVideoItem;

/** Provides methods to copy videos included in application assets to another place on local storage */
final class AssetVideoCopier {
    private AssetVideoCopier() {
        super();
    }

    /**
     * An existing file is reused without checking its content. Only a missing file triggers a copy
     * from the asset, and null is returned when that copy reports failure.
     */
    private static File ensureAssetCopied(final Context context, final String assetName, final String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            if (FileUtils.copyAsset(context, assetName, file)) {
                return file;
            } else {
                return null;
            }
        }
        return file;
    }

    @NonNull
    public static Map<AssetVideoItem, File> copyAssetVideos(@NonNull final Context context) throws IOException {
        final AssetVideoItem[] items = AssetVideoItem.values();
        final Map<AssetVideoItem, File> files = new HashMap<>(items.length);
        File dir = VideoThumbnails.getVideoDir();
        for (AssetVideoItem item : items) {
            String prefixedFileName = item.getAssetName();
            File file = new File(dir, prefixedFileName);
            // The asset path is the item's asset name under the video folder. For example, an item
            // named x.mp4 reads asset video/x.mp4 and writes dir/x.mp4.
            File received = ensureAssetCopied(context, "video/" + prefixedFileName, file.getAbsolutePath());
            if (received != null) {
                files.put(item, received);
            }
        }
        return files;
    }
}
