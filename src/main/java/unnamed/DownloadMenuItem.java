/*
 * Download action that emits one state: the video is already local, the download quota is used up,
 * the download queue is busy, or, with no message, a download service was started for the video.
 * No scheduler is applied, so the checks and the service start run on the thread that subscribes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.Single;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

final class DownloadMenuItem extends BaseMenuItem {

    DownloadMenuItem(@NonNull Context context, @NonNull VideoItemContextMenu menu, @NonNull ItemVideo video, @NonNull UploadQuota settings) {
        super(context, menu, video, settings);
    }

    @Override public Single<MenuState> create(@NonNull final Activity activity, @Nullable Observer<MenuLabel> progress) {
        return Single.create(emitter -> {
            // A subscriber that disposed before subscription gets nothing, and no service is
            // started.
            if (emitter.isDisposed())
                return;

            MenuState state;
            final ItemVideo video = getVideo();
            Context context = getContext();

            if (video.isLoadVideo()) {
                state = itemForRes(R.string.aws_msg_existVideo);
            } else {
                // The quota is checked before the busy flag, so an over-quota video reports the
                // limit even when the queue is also busy.
                if (UploadLimits.fitsQuota(video, getSettings())) {
                    if (!ServiceDownloadVideo.isBusy()) {
                        ServiceDownloadVideo.incrementActive();
                        ServiceDownloadVideo.start(context, video);
                        state = itemWithoutMessage();
                    } else {
                        state = itemForRes(R.string.aws_msg_QueueFyll);
                    }
                } else {
                    state = itemForRes(R.string.aws_limit_download_exhausted);
                }
            }

            emitter.onSuccess(state);
        });
    }

}
