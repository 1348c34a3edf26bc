package unnamed;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.support.ConnectionSource;

import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;

/**
 * Holds one ORMLite helper for a component's lifetime. Call onCreate() before use and onDestroy()
 * after.
 */
public final class DatabaseHelperHolder {

    private final Context context;

    public DatabaseHelperHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This is the Database Helper class that is used to make the Dao classes.
     */
    private volatile DBOpenHelper helper;
    // Set to true once the helper has been created.
    private volatile boolean helperCreated;
    // Set to true when onDestroy is called.
    private volatile boolean helperDestroyed;


    /**
     * Returns the connection source of the helper.
     */
    public ConnectionSource getConnectionSource() {
        return getHelper().getConnectionSource();
    }

    /**
     * Get a helper for this action.
     */
    public DBOpenHelper getHelper() {
        // The messages tell "never created" apart from "already destroyed" to point at the
        // lifecycle mistake.
        if (helper == null) {
            if (!helperCreated) {
                throw new IllegalStateException(
                        "A call has not been made to onCreate() yet so the helper is null");
            } else if (helperDestroyed) {
                throw new IllegalStateException(
                        "A call to onDestroy has already been made and the helper cannot be used after that point");
            } else {
                throw new IllegalStateException("Helper is null for some unknown reason");
            }
        } else {
            return helper;
        }
    }

    /**
     * Creates the helper if it does not exist yet.
     */
    public void onCreate() {
        // Calling this twice keeps a single helper. After onDestroy it creates a new helper, but
        // helperDestroyed stays true.
        if (helper == null) {
            helper = createHelper();
            helperCreated = true;
        }
    }

    /**
     * Releases the helper; getHelper() can't be used after this.
     */
    public void onDestroy() {
        // helperDestroyed only chooses the error message in getHelper().
        releaseHelper();
        helperDestroyed = true;
    }

    /**
     * Creates the helper.
     */
    protected DBOpenHelper createHelper() {
        // OpenHelperManager keeps one shared, reference-counted helper, so each getHelper must be
        // matched by exactly one releaseHelper.
        OpenHelperManager.setOpenHelperClass(DBHelper.class);
        return OpenHelperManager.getHelper(getContext(), DBHelper.class);
    }

    protected void releaseHelper() {
        // The null check keeps a second onDestroy from releasing the shared helper twice.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
