package org.mitarex.avesha.vcicore.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.mitarex.avesha.vcicore.db.DBOpenHelper;

import unnamed.DatabaseHelperHolder;

/**
 * A background job that holds the database helper from onCreate to onDestroy.
 */
public abstract class DBIntentService extends BaseIntentService {

    protected DatabaseHelperHolder helperHolder;

    public DBIntentService(String name) {
        super(name);
    }

    public DBOpenHelper getDbHelper() {
        return helperHolder.getHelper();
    }

    /**
     * Callable from the worker thread; the toast is shown on the main thread.
     */
    protected void showMessage(String message) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helperHolder = new DatabaseHelperHolder(getApplicationContext());
        helperHolder.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helperHolder.onDestroy();
    }
}
