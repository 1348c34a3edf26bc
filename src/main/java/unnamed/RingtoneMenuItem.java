/*
 * When the settings hold a call id, this action records a like for the video under that call id
 * through VideoStore.likeVideo on the io scheduler, then emits a done state or a failure message.
 * A missing call id and a thrown store error both end in the same message, so the Single itself
 * does not fail.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

final class RingtoneMenuItem extends BaseMenuItem {

    RingtoneMenuItem(@NonNull Context context, @NonNull VideoItemContextMenu menu, @NonNull ItemVideo video, @NonNull UploadQuota settings) {
        super(context, menu, video, settings);
    }

    /**
     * Any exception from the store is logged and turned into false rather than propagated.
     */
    private boolean applyRingtone(String callId) {
        boolean result = false;
        try {
            VideoStore.likeVideo(getVideo(), callId);
            result = true;
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return result;
    }

    @Override public Single<MenuState> create(@NonNull Activity activity, @Nullable Observer<MenuLabel> progress) {
        // The call id is read when create runs; only the inner chain, from applyRingtone on, is
        // subscribed on io.
        return Single.just(getSettings().getCallId())
                .flatMap(optional -> {
                    if (optional.isPresent()) {
                        return Single.just(optional.get())
                                .map(this::applyRingtone)
                                .subscribeOn(Schedulers.io())
                                .map(applied -> {
                                    final MenuState item;
                                    if (applied) {
                                        item = itemWithoutMessage();
                                    } else {
                                        item = itemForRes(R.string.aws_msg_NotUpdateVideoRingtone);
                                    }
                                    return item;
                                });
                    }
                    return Single.just(itemForRes(R.string.aws_msg_NotUpdateVideoRingtone));
                });
    }

}
