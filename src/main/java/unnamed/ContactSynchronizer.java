/*
 * Runs a contact name sync on a background thread when more than an hour has passed since the last
 * successful run for the same set of contact types, or when forced. startSync reads the last
 * success time from shared preferences under a key built from the types. If a sync is due, it
 * builds a one-shot instance whose single-thread executor runs one task and is then shut down. The
 * task calls syncNames on the DAO with the content resolver, stores the new time only on success,
 * and reports a positive count to the listener.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mitarex.avesha.vcicore.db.ContactType;

/**
 * Helper for update contact naming.
 */

public final class ContactSynchronizer {


    /**
     * All three collaborators are held weakly, so a cleared reference makes the task skip the sync
     * or the callback rather than keep the caller alive.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<VContactDao> syncerRef;
    private final WeakReference<SyncListener> listenerRef;
    private final ExecutorService executor;
    private ContactType[] contactTypes;


    private ContactSynchronizer(Context context, VContactDao syncer, ContactType[] contactTypes, SyncListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.syncerRef = new WeakReference<>(syncer);
        this.listenerRef = new WeakReference<>(listener);
        this.executor = Executors.newSingleThreadExecutor();
        this.contactTypes = contactTypes;
    }

    private static long getLastSyncTime(Context context, ContactType[] types) {

        // Uses the same preferences file as saveLastSyncTime; a missing key yields 0, so a first
        // call for a set of types is due.
        final SharedPreferences prefs = context.getSharedPreferences("SynchronizeContactHelper", Context.MODE_MULTI_PROCESS);
        return prefs.getLong(buildPrefKey(types), 0);
    }

    private Context getContext() {
        return this.contextRef.get();
    }


    /**
     * The key is "key" followed by "_" and each type's toString in array order, so types A and B
     * give "key_A_B" while B and A get a separate timestamp under "key_B_A"; an empty array gives
     * just "key".
     */
    private static String buildPrefKey(ContactType[] types) {

        final StringBuilder b = new StringBuilder("key");

        for (ContactType type : types) {
            b.append('_').append(type.toString());
        }

        return b.toString();
    }


    public static void startSync(Context context, VContactDao syncer, ContactType[] types, SyncListener listener, boolean force) {

        final long lastSyncTime = getLastSyncTime(context, types);
        // Elapsed time in milliseconds, compared with 3600 * 1000, which is one hour.
        final long interval = System.currentTimeMillis() - lastSyncTime;

        if (interval > 3600 * 1000 || force) {
            // Each due call creates its own instance and executor, so overlapping calls each run
            // their own sync.
            new ContactSynchronizer(context, syncer, types, listener).runSync();
        }
    }

    private SyncListener getListener() {
        return this.listenerRef.get();
    }

    private static void saveLastSyncTime(Context context, ContactType[] types, long time) {
        SharedPreferences prefs = context.getSharedPreferences("SynchronizeContactHelper", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(buildPrefKey(types), time);
        editor.apply();
    }

    private VContactDao getSyncer() {
        return this.syncerRef.get();
    }

    private void runSync() {

        this.executor.submit(new Runnable() {
            @Override
            public void run() {

                final Context context = getContext();
                VContactDao syncer = getSyncer();

                int num = 0;
                if (null != context && null != syncer) {

                    final ContentResolver cr = context.getContentResolver();
                    try {
                        // If syncNames throws SQLException the time is not saved and num stays 0,
                        // so the listener is not called and the next startSync is due again.
                        num = syncer.syncNames(cr, contactTypes);

                        saveLastSyncTime(context, contactTypes, System.currentTimeMillis());
                    } catch (SQLException e) {
                        LogUtils.logError(e);
                    }

                }

                // The listener runs on the executor's thread, not the caller's, and only when the
                // count is above zero.
                if (num > 0) {
                    final SyncListener listener = getListener();
                    if (null != listener) {
                        listener.onContactsSynced(num);
                    }
                }


            }
        });
        // shutdown lets the already submitted task finish but accepts no more, so the thread ends
        // after this one run.
        this.executor.shutdown();

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The executor is normally already shut down after runSync submits its task.
            this.executor.shutdown();

        } finally {
            super.finalize();
        }
    }

    /**
     * Callback for a finished sync; count is the positive value returned by syncNames.
     */
    public interface SyncListener {
        void onContactsSynced(int count);
    }
}
