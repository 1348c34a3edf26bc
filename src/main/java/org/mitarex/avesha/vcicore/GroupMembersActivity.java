/*
 * Shows the members of one contacts group as a grid of names and photos. The group id and name
 * come from the intent; onCreate finishes when the id extra is missing. The loader with id 1
 * queries ContactsContract Data rows of the group-membership type for that group, limited to named
 * contacts with a phone number and sorted by localized name. Each finished load swaps the cursor
 * into ContactsAdapter and then sets the adapter on the grid. ContactsAdapter rebuilds its
 * AlphabetIndexer on every non-null cursor swap, which gives the grid fast-scroll sections.
 */
package org.mitarex.avesha.vcicore;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.videocallid.R;

public class GroupMembersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "GroupMembersActivity";

    /**
     * -1 marks a missing group_id extra; onCreate finishes when it sees that value.
     */
    private long groupId;
    private String groupName;
    private GridView gridView;
    private CursorAdapter adapter;

    /**
     * Uses the same extra keys that readIntent reads back.
     */
    public static Intent createIntent(Context context, long groupId, String groupName) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    private Loader<Cursor> createLoader(Bundle args) {
        long groupId = args.getLong("group_id");
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.CONTACT_ID
        };
        // For group-membership rows, DATA1 holds the group's row id, so the group id is bound as
        // the selection argument. Rows without a display name or without a phone number are
        // excluded.
        String selection = ContactsContract.Data.DATA1 + "= ? AND " +
                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE +
                "' AND " + ContactsContract.Data.HAS_PHONE_NUMBER + " = '1' AND " + ContactsContract.Data.DISPLAY_NAME + " IS NOT NULL";
        String[] selectionArgs = new String[]{String.valueOf(groupId)};
        // Localized ascending order by name is needed because AlphabetIndexer assumes the cursor
        // is sorted on the indexed column.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        return new CursorLoader(GroupMembersActivity.this, uri, projection, selection, selectionArgs, sortOrder);
    }

    private CursorAdapter createAdapter(Cursor cursor) {
        return new ContactsAdapter(this, cursor);
    }

    private void readIntent() {
        Intent intent = getIntent();
        this.groupId = intent.getLongExtra("group_id", -1);
        this.groupName = intent.getStringExtra("group_name");
    }

    private void setupViews() {
        setTitle(groupName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gridView = (GridView) findViewById(R.id.content);
        // The adapter starts with no cursor; it is set on the grid only after the first load, in
        // configureGrid.
        adapter = createAdapter(null);
        Bundle args = new Bundle();
        args.putLong("group_id", groupId);
        // Id 1 must match the check in onCreateLoader, which returns null for any other id.
        getLoaderManager().initLoader(1, args, this);
    }

    private void configureGrid() {
        // Fast scroll shows its sections through the adapter's SectionIndexer methods.
        gridView.setFastScrollEnabled(true);
        gridView.setScrollingCacheEnabled(true);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        if (groupId != -1) {
            setContentView(R.layout.activity_group_members);
            setupViews();
        } else {
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (i == 1) {
            return createLoader(bundle);
        } else {
            return null;
        }
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Swapping first rebuilds the section indexer before configureGrid sets the adapter;
        // configureGrid runs again on every load.
        adapter.swapCursor(data);
        configureGrid();
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onCursorLoaded(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // A null swap leaves the previous AlphabetIndexer in place, because updateIndexer skips
        // null cursors.
        adapter.swapCursor(null);
    }

    /**
     * This {@link CursorAdapter} subclass populates the image and name of each contact
     * in the group members grid.
     */
    static class ContactsAdapter extends CursorAdapter implements SectionIndexer {

        private final LayoutInflater inflater;
        /**
         * Width and height in pixels of each photo badge, computed once from the full screen
         * width.
         */
        private final int columnWidth;
        private final Context context;
        private AlphabetIndexer alphabetIndexer;
        static final class ViewHolder {
            TextView nameView;
            QuickContactBadge photoBadge;
            /**
             * Makes the badge a square of columnWidth pixels; the RelativeLayout params assume the
             * badge's parent in the row layout is a RelativeLayout.
             */
            ViewHolder(View itemView, int columnWidth) {
                this.nameView = (TextView) itemView.findViewById(R.id.contact_name);
                this.photoBadge = (QuickContactBadge) itemView.findViewById(R.id.contact_badge);
                photoBadge.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));
            }
        }

        /**
         * Indexes the cursor's DISPLAY_NAME column against the alphabet string resource.
         */
        private void updateIndexer(Cursor cursor) {
            if(cursor != null) {
                final Context context = getContext();
                String alphabet = context.getString(R.string.fast_scroll_alphabet);
                alphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME), alphabet);
            }
        }

        public ContactsAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            int gridWidth = context.getResources().getDisplayMetrics().widthPixels;
            int columns = context.getResources().getInteger(R.integer.contact_large_grid_columns);
            // The gaps lie between the columns, so there are columns - 1 of them. For example, 3
            // columns, 8px spacing and a 1080px screen give spacing = 8 * 2 = 16 and columnWidth =
            // (1080 - 16) / 3 = 354, since integer division drops the remainder.
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.contact_large_grid_hspacing) * (columns - 1);
            columnWidth = (gridWidth - spacing) / columns;
        }

        public Context getContext() {
            return context;
        }

        public LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            long cid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // The contact URI lets the badge open the quick contact card and also serves as
            // Picasso's image source.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.nameView.setText(name);
            holder.photoBadge.assignContactUri(uri);
            // The photo is resized to the square badge size and center-cropped, with the avatar
            // placeholder shown until the load completes.
            Picasso.with(context)
                    .load(uri)
                    .placeholder(R.drawable.avatar_contact)
                    .resize(columnWidth, columnWidth)
                    .centerCrop()
                    .into(holder.photoBadge);
        }

        @Override
        public int getPositionForSection(int i) {
            return alphabetIndexer.getPositionForSection(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            return alphabetIndexer.getSectionForPosition(i);
        }

        @Override
        public Object[] getSections() {
            // Returns null until a non-null cursor has been swapped in.
            return alphabetIndexer == null ? null : alphabetIndexer.getSections();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // bindView reads the ViewHolder back from the tag set here, so every row must come
            // from this method.
            View view = getInflater().inflate(R.layout.row_large_contact_item, viewGroup, false);
            view.setTag(new ViewHolder(view, columnWidth));
            return view;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // The indexer is rebuilt before the base class swaps in the cursor; the old cursor is
            // returned to the caller and not closed here.
            updateIndexer(cursor);
            return super.swapCursor(cursor);
        }
    }
}
