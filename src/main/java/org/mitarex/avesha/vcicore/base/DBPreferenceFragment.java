package org.mitarex.avesha.vcicore.base;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;

import unnamed.DatabaseHelperHolder;

/**
 * Preference screen that holds the database helper from onCreate to onDestroy and can take the
 * results of dialogs shown by its activity.
 */
public abstract class DBPreferenceFragment extends PreferenceFragmentCompat {

    private DatabaseHelperHolder helperHolder;

    public DBOpenHelper getDbHelper() {
        return helperHolder.getHelper();
    }

    /**
     * Returns true when this fragment handled the result.
     */
    public boolean onDialogResult(BaseDialogFragment dialog, Object result) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        helperHolder = new DatabaseHelperHolder(getActivity().getApplicationContext());
        helperHolder.onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helperHolder.onDestroy();
    }
}
