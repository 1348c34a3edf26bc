package unnamed;

import android.widget.Toast;

import org.mitarex.avesha.vcicore.sync.FoundFriendsActivity;
import org.mitarex.avesha.videocallid.R;

/**
 * Plays the friend's video once PreviewManager has given its address.
 */
public final class PreviewDoneListener implements ResultListener {
    private final FoundFriendsActivity activity;
    private final FoundFriendsActivity.FriendContact contact;

    public PreviewDoneListener(FoundFriendsActivity activity, FoundFriendsActivity.FriendContact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(Object result) {
        String url = (String) result;
        if (url == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_preview_failed, contact.displayName),
                    Toast.LENGTH_LONG).show();
        } else if (!VideoThumbnails.openInViewer(activity, url)) {
            Toast.makeText(activity, R.string.msg_not_found_app_play_video, Toast.LENGTH_LONG).show();
        }
    }
}
