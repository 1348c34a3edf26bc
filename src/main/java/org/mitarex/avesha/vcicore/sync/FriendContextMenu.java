/*
 * Enum of actions in a found friend's context menu: one preview entry carrying title and icon
 * resources. show() opens the menu under CHOISE_DIALOG_ID, and getSelectedItem() turns the clicked
 * position back into an item. Each builds its own list, so positions match only while both lists
 * hold the same items in the same order.
 */
package org.mitarex.avesha.vcicore.sync;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.IActionItem;
import org.mitarex.avesha.videocallid.R;

public enum FriendContextMenu implements IActionItem {

    PreviewVideo(R.string.action_preview_video, R.drawable.ic_action_preview);
    /**
     * Derived from the enum class's hash code, so it stays the same within a run but is not a
     * fixed constant; FoundFriendsActivity compares dialog ids against it.
     */
    public static final int CHOISE_DIALOG_ID = FriendContextMenu.class.hashCode() ;
    private final int mTitleResId;
    private final int mIconResId;

    FriendContextMenu(int titleResId, int iconResId) {
        mTitleResId = titleResId;
        mIconResId = iconResId;
    }

    @Override
    public final long getId() {
        // The id is the ordinal, so reordering the constants changes their ids.
        return ordinal();
    }

    @Override
    public final int getTitleResId() {
        return mTitleResId;
    }

    @Override
    public final int getIconResId() {
        return mIconResId;
    }

    /**
     * Shows the context menu for a found friend.
     */
    public static void show(FragmentActivity activity) {
        int dialogId = CHOISE_DIALOG_ID;
        String title = null;
        List<IActionItem> actionItems = new ArrayList<>(1);
        actionItems.add(PreviewVideo);
        List<IActionItem> modActionItems = Collections.unmodifiableList(actionItems);
        AlertDialogFragment.showContextMenu(activity, dialogId, title, modActionItems, R.layout.context_menu_item);
    }

    static public FriendContextMenu getSelectedItem(int which) {
        List<IActionItem> actionItems = new ArrayList<>(1);
        actionItems.add(PreviewVideo);
        actionItems = Collections.unmodifiableList(actionItems);
        // which must be a valid position in this list; anything else throws
        // IndexOutOfBoundsException.
        return (FriendContextMenu)actionItems.get(which);
    }

}
