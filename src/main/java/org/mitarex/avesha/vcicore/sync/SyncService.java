/*
 * Hosts one sync adapter shared by all instances of this service and hands its binder to the sync
 * framework.
 */
package org.mitarex.avesha.vcicore.sync;

import android.content.Intent;
import android.os.IBinder;

import org.mitarex.avesha.vcicore.base.DBService;

import unnamed.SyncAdapter;

public class SyncService extends DBService {
    private static final String tag = SyncService.class.getSimpleName();

    private static SyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is built once under the lock, but each onCreate gives it the current helper;
        // a missing helper throws instead.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
            if (helperHolder == null) {
                throw new IllegalStateException("DBOpenHelper was not available, "
                        + "because the event 'onCreate()' has not yet arrived!");
            }
            syncAdapter.dbHelper = helperHolder.getHelper();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder of the adapter set up in onCreate.
        return syncAdapter.getSyncAdapterBinder();
    }
}
