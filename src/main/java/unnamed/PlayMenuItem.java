/*
 * Play action that runs on the io scheduler: after a quota check it finds a URL for the video,
 * opens it in a viewer, and emits a done state or one with a message. For a video not yet on the
 * device, getPlayUrl makes the stored object public and builds its URL, and makeVideoPrivate then
 * schedules a service to make it private again. An optional progress observer gets a waiting label
 * before the lookup and completes after the state is emitted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.task.MakePrivateS3ObjectService;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

final class PlayMenuItem extends BaseMenuItem {

    private final S3Manager s3Helper;

    PlayMenuItem(@NonNull Context context, @NonNull S3Manager s3Helper, @NonNull VideoItemContextMenu menu, @NonNull ItemVideo video, @NonNull UploadQuota settings) {
        super(context, menu, video, settings);
        this.s3Helper = s3Helper;
    }

    @Nullable
    private URL getPlayUrl() throws MalformedURLException {
        final String pathToVideo = getVideo().getPathToVideo();
        URL url = null;
        if (s3Helper.makeVideoPublic(pathToVideo)) {
            final URL videoUrl = s3Helper.getVideoUrl(pathToVideo);
            url = new URL(S3Manager.stripQuery(videoUrl));
        }
        return url;
    }

    private void makeVideoPrivate() {
        // A one-element list is built because the scheduling call takes a list of paths.
        ArrayList<String> paths = new ArrayList<>(1);
        paths.add(getVideo().getPathToVideo());
        MakePrivateS3ObjectService.schedule(getContext(), paths);
    }

    @Override public Single<MenuState> create(@NonNull Activity activity, @Nullable Observer<MenuLabel> progress) {
        final ItemVideo video = getVideo();

        return Single.create((SingleEmitter<MenuState> emitter) -> {
            if (emitter.isDisposed())
                return;

            final MenuState state;
            if (UploadLimits.fitsQuotaItem(video, getSettings())) {
                if (progress != null)
                    progress.onNext(waitingMessage());

                String url = null;

                if (!video.isLoadVideo()) {
                    // An exception thrown here ends the Single with an error through
                    // Single.create, and progress is then never completed.
                    URL pUrl = getPlayUrl();
                    if (pUrl != null) {
                        makeVideoPrivate();
                        url = pUrl.toString();
                    }
                } else {
                    url = video.getLocalPathToVideo();
                }

                if (TextUtils.isEmpty(url)) {
                    state = itemForRes(R.string.aws_msg_NotUpdateVideoRingtone);
                } else {
                    if (VideoThumbnails.openInViewer(activity, url)) {
                        state = itemWithoutMessage();
                    } else {
                        state = itemForRes(R.string.msg_not_found_app_play_video);
                    }
                }

                emitter.onSuccess(state);

                if (progress != null)
                    progress.onComplete();
            } else {
                // On the over-quota branch the progress observer gets neither the waiting label
                // nor onComplete.
                emitter.onSuccess(itemForRes(R.string.aws_limit_download_exhausted));
            }
        }).subscribeOn(Schedulers.io());
    }
}
