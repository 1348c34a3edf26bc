/*
 * For a video already on the device, this action starts SetAsVideoToneActivity with the local
 * file's URI and the downloaded-and-selected variant, then emits a done state. For any other video
 * it emits a cannot-set message. Nothing is scheduled, so it runs on the subscribing thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.Single;

import org.mitarex.avesha.vcicore.SetAsVideoToneActivity;
import org.mitarex.avesha.vcicore.analytics.AddVariant;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

final class SetAsRingtoneMenuItem extends BaseMenuItem {

    SetAsRingtoneMenuItem(
            @NonNull Context context,
            @NonNull VideoItemContextMenu menu,
            @NonNull ItemVideo video,
            @NonNull UploadQuota settings) {
        super(context, menu, video, settings);
    }

    @Override public Single<MenuState> create(@NonNull Activity activity, @Nullable Observer<MenuLabel> progress) {
        return Single.create(emitter -> {
            if (emitter.isDisposed())
                return;

            final ItemVideo video = getVideo();
            // The activity is used as the context so startActivity launches within its task;
            // starting from a non-activity context would need FLAG_ACTIVITY_NEW_TASK.
            final Context context = activity;

            final MenuState state;

            if (video.isLoadVideo()) {
                context.startActivity(
                        SetAsVideoToneActivity.createIntent(context,
                                VideoThumbnails.parseUri(video.getLocalPathToVideo()),
                                AddVariant.DownloadedAndSelectFromVideoStore));

                state = itemWithoutMessage();
            } else {
                state = itemForRes(R.string.msg_cannot_set_as_video_ringtone);
            }

            emitter.onSuccess(state);
        });
    }

}
