package org.mitarex.avesha.vcicore.base;

import android.app.Service;

import com.j256.ormlite.support.ConnectionSource;

import org.mitarex.avesha.vcicore.db.DBOpenHelper;

import unnamed.DatabaseHelperHolder;

/**
 * A service that holds the database helper from onCreate to onDestroy.
 */
public abstract class DBService extends Service {

    protected DatabaseHelperHolder helperHolder;

    public DBOpenHelper getHelper() {
        return helperHolder.getHelper();
    }

    public ConnectionSource getConnectionSource() {
        return helperHolder.getConnectionSource();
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
