package org.mitarex.avesha.vcicore.base;

import android.os.Bundle;
import android.view.Menu;

import org.mitarex.avesha.videocallid.R;

import unnamed.SearchMenuController;

/**
 * A screen with a search field in its action bar; each change of the query comes to
 * onSearchQueryChanged (null when the search closes).
 */
public abstract class BaseSearchActivity extends BaseActivity implements SearchMenuController.QueryListener {

    private final SearchMenuController searchController = new SearchMenuController(this);

    public abstract void onSearchQueryChanged(String query);

    @Override
    public void onQuery(String query) {
        onSearchQueryChanged(query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            searchController.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        searchController.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        searchController.attachToMenu(menu, this);
        return true;
    }
}
