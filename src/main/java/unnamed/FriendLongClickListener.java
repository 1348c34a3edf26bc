package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import org.mitarex.avesha.vcicore.sync.FoundFriendsActivity;
import org.mitarex.avesha.vcicore.sync.FriendContextMenu;

/**
 * A long click on a found friend remembers the friend and opens its context menu.
 */
public final class FriendLongClickListener implements AdapterView.OnItemLongClickListener {
    private final FoundFriendsActivity activity;

    public FriendLongClickListener(FoundFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        FoundFriendsActivity.ContactAdapter adapter = (FoundFriendsActivity.ContactAdapter) parent.getAdapter();
        FoundFriendsActivity.setSelectedContact(activity, adapter.readContact(cursor));
        FriendContextMenu.show(activity);
        return true;
    }
}
