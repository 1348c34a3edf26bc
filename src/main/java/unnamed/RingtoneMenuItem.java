package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

final class RingtoneMenuItem extends BaseMenuItem {

    RingtoneMenuItem(@NonNull Context context, @NonNull VideoItemContextMenu menu, @NonNull ItemVideo video, @NonNull UploadQuota settings) {
        super(context, menu, video, settings);
    }

    /**
     * Returns false instead of throwing; any failure of the server call is logged.
     */
    private boolean applyRingtone(String callId) {
        boolean result = false;
        try {
            VideoStore.likeVideo(getVideo(), callId);
            result = true;
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        return result;
    }

    @Override public btx<MenuState> create(@NonNull Activity activity, @Nullable btv<MenuLabel> progress) {
        // Without a call id nothing is sent to the server, and the "not updated" message is
        // returned.
        return btx.a(getSettings().getCallId())
                .a(optional -> {
                    if (optional.isPresent()) {
                        // The call id is passed to likeVideo together with this video.
                        return btx.a(optional.getValue())
                                .b(this::applyRingtone)
                                .b(bwd.a())
                                .b(applied -> {
                                    final MenuState item;
                                    if (applied) {
                                        item = itemWithoutMessage();
                                    } else {
                                        item = itemForRes(R.string.aws_msg_NotUpdateVideoRingtone);
                                    }
                                    return item;
                                });
                    }
                    return btx.a(itemForRes(R.string.aws_msg_NotUpdateVideoRingtone));
                });
    }

}
