package unnamed;

import android.content.Context;
import android.content.Intent;

import org.mitarex.avesha.vcicore.sync.SyncFriendManager;

/**
 * Stops a running friend sync when the account is deleted: no summary is shown, and the current
 * download is cancelled as the notification's Cancel button does.
 */
public final class FriendSyncAccountListener implements ReceiverHelper.Listener {
    private final SyncFriendManager manager;

    public FriendSyncAccountListener(SyncFriendManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncFriendManager.setSilenced(manager, true);
        SyncFriendManager.setCancelled(manager, true);
        Intent cancel = new Intent("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_CANCEL");
        cancel.putExtra("notification-id", NotificationIds.SYNC_FRIENDS);
        manager.onReceive(context, cancel);
    }
}
