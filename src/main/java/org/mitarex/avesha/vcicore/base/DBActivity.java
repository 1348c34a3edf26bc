package org.mitarex.avesha.vcicore.base;

import android.os.Bundle;

import org.mitarex.avesha.vcicore.db.DBOpenHelper;

import unnamed.DatabaseHelperHolder;

/**
 * A screen that holds the database helper from onCreate to onDestroy.
 */
public abstract class DBActivity extends BaseActivity {

    protected DatabaseHelperHolder helperHolder;

    public DBOpenHelper getHelper() {
        return helperHolder.getHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ready before super.onCreate, which may restore fragments that use it.
        helperHolder = new DatabaseHelperHolder(getApplicationContext());
        helperHolder.onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helperHolder.onDestroy();
    }
}
