/*
 * Lets the user pick phone contacts. createLoader queries contacts that have a phone number and a
 * display name, optionally filtered by name and sorted by name. ContactAdapter turns each bound
 * row into a cached SelectedContact, shows its name, numbers and photo, keeps the set of selected
 * contacts and supplies alphabet sections for fast scrolling. Every new cursor clears the cache
 * and the selection.
 */
package org.mitarex.avesha.vcicore;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.google.firebase.perf.metrics.Trace;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;

import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.ContactViewHolder;
import unnamed.ContactUtils;
import unnamed.PerformanceTracer;

public class SelectContactActivity extends BaseSelectActivity {
    private static final String TAG = "SelectContactActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectContactActivity.class);
    }

    static class ContactAdapter extends SelectAdapter implements SectionIndexer {
        private AlphabetIndexer alphabetIndexer;
        private HashSet<SelectedItem> selectedItems;
        /**
         * The cache is keyed by contact id. Each row is read once per cursor, and the same
         * instance comes back each time, which the selection set relies on.
         */
        private HashMap<Long, SelectedContact> contactCache;

        private int avatarHeight;
        private int avatarWidth;

        public ContactAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            resetCaches();
            avatarHeight = context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_height);
            avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_width);
        }

        /**
         * AlphabetIndexer needs rows sorted by DISPLAY_NAME, which buildQuery's sort order
         * supplies. A null cursor leaves the previous indexer in place.
         */
        private void createIndexer(Cursor cursor) {
            if(cursor == null) return;
            Context context = getContext();
            String alphas = context.getString(R.string.fast_scroll_alphabet);
            alphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME), alphas);
        }

        @Override
        public HashSet<SelectedItem> getSelectedItems() {
            return selectedItems;
        }

        private SelectedContact readContact(Cursor cursor) {
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // A cache hit skips the phone-number lookup that the first read makes for each
            // contact.
            if(contactCache.containsKey(contactId)) {
                return contactCache.get(contactId);
            }

            SelectedContact result = new SelectedContact();
            result.id = contactId;
            result.lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // A blank name is replaced by a placeholder string so that the row is never empty.
            result.displayName = TextUtils.isEmpty(displayName) ? getContext().getString(R.string.empty_distlay_name) : displayName;
            // The lookup URI lets the badge open the contact. The photo URI is the contact's
            // content URI, which Picasso loads.
            result.uri = ContactsContract.Contacts.getLookupUri(result.id, result.lookupKey);
            result.photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, result.id);
            result.phones = ContactUtils.getPhoneNumbers(getContext(), result.id);
            contactCache.put(contactId, result);

            return result;
        }

        private void resetCaches() {
            contactCache = new HashMap<>();
            selectedItems = new HashSet<>();
        }

        /**
         * SelectedContact does not override equals, so set membership is by identity. This works
         * because the cache returns the same object each time. The id must already have been
         * bound, since only readContact fills the cache.
         */
        @Override
        public void toggleSelection(long id) {
            SelectedContact selContact = contactCache.get(id);
            if(selectedItems.contains(selContact)) {
                selectedItems.remove(selContact);
            } else {
                selectedItems.add(selContact);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            SelectedContact contact = readContact(cursor);
            holder.nameView.setText(contact.displayName);
            String phones = contact.formatPhones();
            holder.phoneView.setText(phones);

            holder.badgeView.assignContactUri(contact.uri);

            // The photo is cropped to the avatar size read in the constructor, and the placeholder
            // shows until it loads.
            Picasso.with(context)
                    .load(contact.photoUri)
                    .placeholder(R.drawable.avatar_contact)
                    .resize(avatarWidth, avatarHeight)
                    .centerCrop()
                    .into(holder.badgeView);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return alphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return alphabetIndexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            // Returns null while no cursor has built an indexer.
            return alphabetIndexer == null ? null : alphabetIndexer.getSections();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = ContactViewHolder.inflateRow(context, parent);
            // The holder stored as the tag is read back in bindView instead of looking the views
            // up again.
            view.setTag(new ContactViewHolder(view));
            return view;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Resetting before super.swapCursor means that each new query result, such as a
            // changed filter, drops the selection and the cached contacts.
            resetCaches();
            createIndexer(cursor);
            return super.swapCursor(cursor);
        }
    }

    @Override
    protected Loader<Cursor> createLoader(Bundle bundle) {
        return buildQuery(bundle);
    }

    private CursorLoader buildQuery(Bundle bundle) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
        StringBuilder where = new StringBuilder();
        where.append(ContactsContract.Contacts.HAS_PHONE_NUMBER).append(" = '1'").append(" AND ").append(ContactsContract.Contacts.DISPLAY_NAME).append(" IS NOT NULL");
        String[] selectionArgs = null;
        String filterName = getFilterText(bundle);
        // The filter is passed as a bound argument and matched anywhere in the name. For example,
        // "ann" becomes "%ann%" and matches "Joanna".
        if (!TextUtils.isEmpty(filterName)) {
            where.append(" AND ").append(ContactsContract.Contacts.DISPLAY_NAME).append(" LIKE ?");
            selectionArgs = new String[]{"%" + filterName + "%"};
        }

        // The localized name sort is the order that the AlphabetIndexer sections depend on.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        return new CursorLoader(this, uri, projection, where.toString(), selectionArgs, sortOrder);
    }

    @Override
    protected CharSequence getSelectionTitle(int selCount) {
        return getResources().getQuantityString(R.plurals.selected_contacts, selCount, selCount);
    }

    @Override
    protected SelectAdapter createAdapter(Cursor cursor) {
        return new ContactAdapter(this, cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace measures only the superclass's onCreate.
        Trace onCreateSelectContactActivityTrace = PerformanceTracer.startTrace("onCreateSelectContactActivity");
        super.onCreate(savedInstanceState);
        onCreateSelectContactActivityTrace.stop();
    }
}
