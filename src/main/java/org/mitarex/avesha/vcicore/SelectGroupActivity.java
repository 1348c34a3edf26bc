/*
 * Lets the user pick contact groups. createLoader queries non-deleted groups that have members
 * with phones, optionally filtered by title and sorted by account and then title. GroupAdapter
 * bypasses the cursor adapter's newView and bindView: getView fetches a cached GroupHolder for the
 * position, and the holder inflates and fills its own row. A group's header flag is computed from
 * the row before it, and tapping a group's thumbnail opens its members. Each new cursor clears the
 * cache and the selection.
 */
package org.mitarex.avesha.vcicore;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;

import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.ContactUtils;

public class SelectGroupActivity extends BaseSelectActivity {
    private static final String TAG = "SelectGroupActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectGroupActivity.class);
    }

    @Override
    protected SelectAdapter createAdapter(Cursor cursor) {
        return new GroupAdapter(this, cursor);
    }

    /**
     * One selectable group with the columns read from its cursor row. It also holds whether the
     * row shows its account header.
     */
    public static class GroupHolder implements SelectedItem {
        private static final long serialVersionUID = -8922235126794717269L;
        public long id;
        public String title;
        private int mContacts;
        public String accountName;
        public String accountType;

        private boolean mShowHeader;

        /**
         * The cursor must already be on the group's row. Only the account type is passed through
         * ContactUtils.getPartAfterDot.
         */
        GroupHolder(Cursor cursor, boolean showHeader) {
            mShowHeader = showHeader;
            id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
            title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
            mContacts = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups.SUMMARY_WITH_PHONES));
            accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
            accountType = ContactUtils.getPartAfterDot(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE)));
        }

        public void bindView(View view, Context context) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Set on every bind: a recycled row must open this holder's group, not the one it was
            // created for.
            holder.thumbView.setOnClickListener(clickListener);
            holder.titleView.setText(title);
            // The count shown is the number of group members that have phone numbers.
            String contacts = context.getString(R.string.contact_group_counts_man, String.valueOf(mContacts));
            holder.countsView.setText(contacts);
            // Both branches set the header's visibility, because a recycled row may arrive with
            // either state.
            if(mShowHeader) {
                holder.accountNameView.setText(accountName);
                holder.accountTypeView.setText(accountType);
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }

        }

        public View newView(LayoutInflater inflater, ViewGroup parent) {
            View result = inflater.inflate(R.layout.row_select_group_contact, parent, false);
            ViewHolder holder = new ViewHolder(result);
            // Tapping the thumbnail opens the group's members instead of toggling the row; the
            // listener is set in bindView.
            result.setTag(holder);
            return result;
        }

        /**
         * Transient, so the listener is not part of the holder's serialized state. It captures
         * this holder's id and title.
         */
        private transient View.OnClickListener clickListener = v -> {
            Context context = v.getContext();
            Intent intent = GroupMembersActivity.createIntent(context, id, title);
            context.startActivity(intent);
        };

        static class ViewHolder {
            TextView titleView;
            TextView countsView;
            TextView accountNameView;
            TextView accountTypeView;

            View headerView;

            ImageView thumbView;

            ViewHolder(View view) {
                headerView = view.findViewById(R.id.contact_group_header);
                accountNameView = (TextView) view.findViewById(R.id.account_name);
                accountTypeView = (TextView) view.findViewById(R.id.account_type);
                titleView = (TextView)view.findViewById(R.id.title);
                countsView = (TextView)view.findViewById(R.id.counts);
                thumbView = (ImageView) view.findViewById(R.id.group_contact_thumb);
            }
        }

    }

    static class GroupAdapter extends SelectAdapter {
        private HashSet<SelectedItem> selectedItems;
        /**
         * Holders are cached by group id, which fixes each group's header flag for the life of the
         * cursor and keeps the instances stable for the identity-based selection set.
         */
        private HashMap<Long, GroupHolder> groupCache;

        public GroupAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            resetCaches();
        }

        @Override
        public HashSet<SelectedItem> getSelectedItems() {
            return selectedItems;
        }

        private void resetCaches() {
            selectedItems = new HashSet<>();
            groupCache = new HashMap<>();
        }

        public GroupHolder getGroupHolder(int position) {
            Cursor cursor = getCursor();
            // Moves the shared cursor, so callers must not expect it to stay on any earlier
            // position.
            cursor.moveToPosition(position);
            long groupId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
            if(groupCache.containsKey(groupId)) {
                return groupCache.get(groupId);
            }
            // The account header is shown only on the first group of each account
            boolean showHeader = true;
            // Worked example with accounts [a, a, b]: row 0 shows a header, row 1 does not because
            // it matches "a" (ignoring case), and row 2 does because "b" differs. A null account
            // shows a header only after a non-null one.
            if(position - 1 >= 0) {
                String curAccount = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                cursor.moveToPosition(position - 1);
                String prevAccount = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                // The cursor goes back to the current row before GroupHolder reads its columns
                // from it.
                cursor.moveToPosition(position);
                showHeader = curAccount == null ? prevAccount != null : !(curAccount.equalsIgnoreCase(prevAccount));
            }
            GroupHolder holder = new GroupHolder(cursor, showHeader);
            groupCache.put(groupId, holder);
            return holder;
        }

        @Override
        public void toggleSelection(long id) {
            // As in the contact picker, this relies on the group having been cached by
            // getGroupHolder first.
            SelectedItem selGroup = groupCache.get(id);
            if(selectedItems.contains(selGroup)) {
                selectedItems.remove(selGroup);
            } else {
                selectedItems.add(selGroup);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupHolder holder = getGroupHolder(position);
            View result;
            // A recycled view is reused as it is, which relies on every group row having the same
            // layout.
            if(convertView != null) {
                result = convertView;
            } else {
                result = holder.newView(getInflater(), parent);
            }
            holder.bindView(result, getContext());
            return result;
        }

        @Override
        public Object getItem(int position) {
            // Returns the cached holder rather than the cursor, so callers get the group's data
            // directly.
            return getGroupHolder(position);
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // A new cursor can change row positions and so the header flags, which is why both
            // caches start over.
            resetCaches();
            return super.swapCursor(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }
    }

    @Override
    protected Loader<Cursor> createLoader(Bundle bundle) {
        return buildQuery(bundle);
    }

    private CursorLoader buildQuery(Bundle bundle) {
        Uri uri = ContactsContract.Groups.CONTENT_SUMMARY_URI;
        String[] projection = {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.SUMMARY_WITH_PHONES};
        StringBuilder where = new StringBuilder();
        where.append(ContactsContract.Groups.DELETED).append(" = 0 AND ").append(ContactsContract.Groups.SUMMARY_WITH_PHONES).append(" > 0");
        String[] selectionArgs = null;
        String filterName = getFilterText(bundle);
        if(!(TextUtils.isEmpty(filterName))) {
            where.append(" AND ").append(ContactsContract.Groups.TITLE).append(" LIKE ?");
            selectionArgs = new String[]{"%" + filterName + "%"};
        }

        // Sorting by account first keeps each account's groups together, which the header check
        // depends on. The localized collation applies only to the title.
        String sortOrder = ContactsContract.Groups.ACCOUNT_NAME + "," + ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC";
        return new CursorLoader(this, uri, projection, where.toString(), selectionArgs, sortOrder);
    }

    @Override
    protected CharSequence getSelectionTitle(int selCount) {
        return getResources().getQuantityString(R.plurals.selected_groups, selCount, selCount);
    }
}
