package unnamed;

import android.content.Context;
import android.content.Intent;

import org.mitarex.avesha.vcicore.sync.SyncManager;

/**
 * Stops a running account sync when the account is deleted: the sync fails, so no later step runs
 * and no completion is broadcast.
 */
public final class SyncAccountListener implements ReceiverHelper.Listener {
    private final SyncManager manager;

    public SyncAccountListener(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncManager.setStatus(manager, SyncManager.Status.Failed);
    }
}
