package org.mitarex.avesha.vcicore.base;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashSet;

import org.mitarex.avesha.videocallid.R;

import unnamed.SearchMenuController;

/**
 * A list of rows from a loader that the user ticks, then confirms with "Done". The chosen items
 * travel back to the caller in the result Intent (read them with getSelectedItems(Intent)); Back
 * or Up leaves with RESULT_CANCELED. The search field in the action bar restarts the loader with
 * the typed text under "query", which createLoader reads through getFilterText.
 */
public abstract class BaseSelectActivity extends DBActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, SearchMenuController.QueryListener {

    private static final String EXTRA_SELECTED_ITEMS = "selected_items";
    private static final int LOADER_ID = 0;

    /**
     * One chosen row. The whole set is put into an Intent, so each item must be Serializable.
     */
    public interface SelectedItem extends Serializable {
    }

    /**
     * Keeps the set of chosen rows. toggleSelection gets the row id of a clicked row.
     */
    public abstract static class SelectAdapter extends CursorAdapter {
        protected final Context context;
        private final LayoutInflater inflater;

        public SelectAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public Context getContext() {
            return context;
        }

        public LayoutInflater getInflater() {
            return inflater;
        }

        public abstract void toggleSelection(long id);

        public abstract HashSet<SelectedItem> getSelectedItems();
    }

    protected ListView listView;
    protected SelectAdapter adapter;
    private SearchMenuController searchController;

    protected abstract Loader<Cursor> createLoader(Bundle bundle);

    protected abstract SelectAdapter createAdapter(Cursor cursor);

    protected CharSequence getSelectionTitle(int selCount) {
        return getResources().getQuantityString(R.plurals.selected_contacts, selCount, selCount);
    }

    /**
     * A note shown above the list; none by default.
     */
    protected String getJoinedMessage() {
        return null;
    }

    protected String getFilterText(Bundle bundle) {
        return bundle != null ? bundle.getString("query") : null;
    }

    /**
     * Returns the chosen items to the caller. With nothing chosen the screen stays open.
     */
    protected void addSelectedContacts() {
        HashSet<SelectedItem> items = adapter.getSelectedItems();
        if (items != null && items.size() > 0) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SELECTED_ITEMS, items);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Null when there is no result Intent or it carries no items.
     */
    @SuppressWarnings("unchecked")
    public static HashSet<SelectedItem> getSelectedItems(Intent data) {
        return data != null ? (HashSet<SelectedItem>) data.getSerializableExtra(EXTRA_SELECTED_ITEMS) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_items);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        searchController = new SearchMenuController(this);
        if (savedInstanceState != null) {
            searchController.restoreState(savedInstanceState);
        }

        String message = getJoinedMessage();
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = (TextView) findViewById(R.id.message);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        adapter = createAdapter(null);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // The list marks the ticked rows (activated state); the adapter keeps the chosen items.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            adapter.toggleSelection(id);
            updateTitle();
        });
        updateTitle();

        getLoaderManager().initLoader(LOADER_ID, getIntent().getExtras(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        searchController.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_items, menu);
        searchController.attachToMenu(menu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            addSelectedContacts();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQuery(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    private void updateTitle() {
        HashSet<SelectedItem> items = adapter.getSelectedItems();
        setTitle(getSelectionTitle(items != null ? items.size() : 0));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(args);
    }

    /**
     * The adapters drop their selection with a new cursor, so the ticks in the list go too.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        listView.clearChoices();
        updateTitle();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
