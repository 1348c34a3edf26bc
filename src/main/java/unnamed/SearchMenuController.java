/*
 * Drives the search action in an activity's menu and forwards every query change to a listener.
 * attachToMenu finds the search item and sets up its SearchView. saveState and restoreState carry
 * the query text across recreation, and a restored non-empty query reopens the search the next
 * time the menu is attached. The listener is held weakly, so queries are dropped once it has been
 * collected. collapse only collapses the menu item after setSearchVisible has stored it.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.R;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.mitarex.avesha.vcicore.base.BaseActivity;

public final class SearchMenuController {

    private static final String TAG = "cmp";

    private final WeakReference<QueryListener> listener;

    private SearchView searchView;
    private String query;
    private MenuItem searchItem;

    public SearchMenuController(QueryListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private void setupSearchView(BaseActivity context, MenuItem searchMenuItem) {
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // Reaches the view's private text field by reflection to give its cursor the material
        // cursor drawable; if any step fails, the error is logged and setup continues with the
        // default cursor.
        AppCompatAutoCompleteTextView textView =
                (AppCompatAutoCompleteTextView) ReflectionUtils.getFieldValue(searchView, "mSearchSrcTextView");
        if (textView != null) {
            try {
                Field textCursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
                textCursorDrawable.setAccessible(true);
                textCursorDrawable.set(textView, R.drawable.abc_text_cursor_material);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }

        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit returns true to mark the event handled, while text changes return false
                // so SearchView keeps its default handling.
                dispatchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                dispatchQuery(newText);
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing sends a null query, so the listener sees the cleared search as null.
                dispatchQuery(null);
                return true;
            }
        });

        // Restores a query saved by saveState: the item is expanded and the text is set without
        // submitting it.
        if (!TextUtils.isEmpty(query)) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(query, false);
        }
    }

    private String getQuery() {
        // Returns null until attachToMenu has created the view.
        return searchView != null ? searchView.getQuery().toString() : null;
    }

    public void saveState(Bundle outState) {
        // The query is also kept in the field, so the next attachToMenu reopens it.
        query = getQuery();

        outState.putString("query", query);
    }

    public void attachToMenu(Menu menu, BaseActivity context) {
        final MenuItem searchMenuItem = menu.findItem(org.mitarex.avesha.videocallid.R.id.action_search);
        setupSearchView(context, searchMenuItem);
    }

    public void setSearchVisible(Menu menu, boolean visible) {
        searchItem = menu.findItem(org.mitarex.avesha.videocallid.R.id.action_search);
        searchItem.setVisible(visible);
        if (!visible) {
            searchItem.collapseActionView();
        }
    }

    protected void dispatchQuery(String query) {
        QueryListener handler = listener.get();
        if (handler != null) {
            handler.onQuery(query);
        }
    }

    public void setVisible(boolean visible) {
        // Only an expanded search view is shown or hidden; a collapsed one is left as it is.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isExpanded() {
        return searchView != null && !searchView.isIconified();
    }

    public void collapse() {
        if (searchView != null) {
            searchView.setIconified(true);
            if (searchItem != null) {
                searchItem.collapseActionView();
            }
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // Takes effect at the next attachToMenu, so it has to run before the menu is built for the
        // search to reopen.
        query = savedInstanceState.getString("query");
    }

    public interface QueryListener {

        void onQuery(String query);
    }
}
