/*
 * Horizontal bar that shows chosen menu items as icon buttons, with optional titles.
 * onCreateOptionsMenu stores the menu, the wanted ids and the title flag, clears earlier buttons,
 * then builds one button per item that has an icon, in ascending menu order. Each button's view id
 * is its menu item id, so the shared click and long-click listeners can look the item up again in
 * the stored menu. Only the bar's visibility is saved and restored across state changes.
 */
package org.mitarex.avesha.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.TreeMap;

import org.mitarex.avesha.videocallid.R;

public class CustomActionMenuView extends LinearLayout {

    private static final String LOG_TAG = CustomActionMenuView.class.getSimpleName();

    private Menu menu;
    private int[] itemIds;
    private boolean showTitles;

    private LayoutInflater inflater;

    public CustomActionMenuView(Context context) {
        this(context, null);
    }

    public CustomActionMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.actionBarStyle);
    }

    /**
     * The three-argument form inflates custom_actionmenu_view straight into this layout, since
     * attachToRoot is true.
     */
    public CustomActionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.custom_actionmenu_view, this);
    }

    /**
     * Runs an item's own Intent if it has one; otherwise it forwards the item to the hosting
     * Activity's onOptionsItemSelected. If the context is not an Activity, the click does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemId = v.getId();

            // The view id was set to the menu item id in addItemView, which is what makes this
            // lookup work.
            MenuItem menuItem = menu.findItem(itemId);

            if (menuItem != null) {
                Context context = getContext();
                Intent intent;
                if ((intent = menuItem.getIntent()) != null) {
                    context.startActivity(intent);
                } else if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.onOptionsItemSelected(menuItem);
                }
            }
        }
    };

    /**
     * Shows the item title as a short toast near the pressed button; returns true in every case,
     * so the long press is always consumed.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int itemId = v.getId();

            MenuItem menuItem = menu.findItem(itemId);
            if (menuItem != null) {

                CharSequence title = menuItem.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    int[] coordinates = new int[2];
                    v.getLocationInWindow(coordinates);

                    Toast toast = Toast.makeText(getContext(), title, Toast.LENGTH_SHORT);
                    // Example: for a button at x 200, width 50, window y 400 and height 40, the
                    // toast is placed at x 150 and y 340, one and a half button heights above it.
                    toast.setGravity(Gravity.TOP, (int) v.getX() - v.getWidth(),
                            (int) (coordinates[1] - (1.5 * v.getHeight())));
                    toast.show();
                }
            }
            return true;
        }
    };

    /**
     * Keys the items by getOrder so that TreeMap iteration adds them in ascending order. Items
     * without an icon are skipped. Two items with the same order share one key, so only the last
     * one stays.
     */
    private void addSortedItems() {
        TreeMap<Integer, MenuItem> sortedMenuItems = new TreeMap<>();

        int len = itemIds.length;
        for (int i = 0; i < len; i++) {
            MenuItem item = menu.findItem(itemIds[i]);
            if (item.getIcon() != null) {
                sortedMenuItems.put(item.getOrder(), item);
            }
        }

        for (Map.Entry<Integer, MenuItem> entry : sortedMenuItems.entrySet()) {
            addItemView(entry.getValue());
        }
    }

    /**
     * Inflates without attaching so the row can be set up first, then adds it. Hiding the menu
     * item afterwards keeps it from also appearing in the regular options menu.
     */
    private void addItemView(MenuItem item) {
        LinearLayout actionitemLayout = (LinearLayout) inflater.inflate(R.layout.custom_actionmenu_item, this, false);
        actionitemLayout.setId(item.getItemId());
        actionitemLayout.setOnClickListener(itemClickListener);
        actionitemLayout.setOnLongClickListener(itemLongClickListener);

        ImageView iconView = (ImageView) actionitemLayout.findViewById(android.R.id.icon);
        iconView.setImageDrawable(item.getIcon());

        TextView titleView = (TextView) actionitemLayout.findViewById(android.R.id.title);

        CharSequence title = item.getTitle();
        // With a title shown, the icon's layout params are replaced so it keeps its own width and
        // fills the row height beside the text.
        if (showTitles && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
            iconView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else
            titleView.setVisibility(GONE);

        addView(actionitemLayout);
        item.setVisible(false);
    }

    /**
     * Removes every child view, not only item buttons, and hides the bar.
     */
    public void dismiss() {
        removeAllViews();
        setVisibility(GONE);
    }

    public void onCreateOptionsMenu(Menu menu, int[] itemIds) {
        onCreateOptionsMenu(menu, itemIds, false);
    }

    /**
     * Fields must be set before addSortedItems, which reads all three. dismiss comes first so
     * repeated calls replace the buttons instead of adding more.
     */
    public void onCreateOptionsMenu(Menu menu, int[] itemIds, boolean showTitles) {

        this.menu = menu;
        this.itemIds = itemIds;
        this.showTitles = showTitles;

        dismiss();
        addSortedItems();
        setVisibility(VISIBLE);
    }

    /**
     * Parcel layout is the superclass state followed by one int for visibility; the reading
     * constructor must keep that order.
     */
    static class SavedState extends BaseSavedState {
        int visibility;

        private SavedState(Parcel in) {
            super(in);
            visibility = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(visibility);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by onSaveInstanceState are passed to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setVisibility(savedState.visibility);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.visibility = getVisibility();
        return savedState;
    }
}
