/*
 * Maps a context-menu entry to the VideoMenuPresenter that handles it for one video item, passing
 * along the stored context and dependencies.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;

public final class VideoMenuFactory {

    private final Context context;

    private final Provider<S3Manager> videoManagerProvider;
    private final Provider<UploadQuota> uploadManagerProvider;

    /**
     * Package-private, so instances come from VideoMenuFactoryProvider or from other code in this
     * package.
     */
    VideoMenuFactory(
            Context context,
            Provider<S3Manager> videoManagerProvider,
            Provider<UploadQuota> uploadManagerProvider
    ) {
        this.context = context;
        this.videoManagerProvider = videoManagerProvider;
        this.uploadManagerProvider = uploadManagerProvider;
    }

    /**
     * Providers are queried on every call: S3Manager only for PreviewVideo, UploadQuota for every
     * supported entry.
     */
    public VideoMenuPresenter createPresenter(@NonNull VideoItemContextMenu menu, @NonNull ItemVideo item) {
        // Every call builds a new presenter for the given item; the factory itself caches no
        // presenter.
        switch (menu) {
            case PreviewVideo:
                return new PlayMenuItem(context, videoManagerProvider.get(), menu, item, uploadManagerProvider.get());
            case SetAsVideoContact:
                return new SetAsRingtoneMenuItem(context, menu, item, uploadManagerProvider.get());
            case Rate:
                return new RateMenuItem(context, menu, item, uploadManagerProvider.get());
            case DownloadVideo:
                return new DownloadMenuItem(context, menu, item, uploadManagerProvider.get());
            case Like:
                return new RingtoneMenuItem(context, menu, item, uploadManagerProvider.get());
            // Any other VideoItemContextMenu entry throws IllegalArgumentException, so a new menu
            // entry needs its own case here before createPresenter can serve it.
            default:
                throw new IllegalArgumentException(VideoItemContextMenu.class.getSimpleName() + menu + " not supported");
        }
    }
}
