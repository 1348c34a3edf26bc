/*
 * A selection screen that lists found friends stored in the local FoundFriend table, each matched
 * to a device contact. createLoader builds a FriendsCursorLoader that reads the rows newest first,
 * resolves each lookup key through the contacts provider, applies an optional name filter and
 * fills a MatrixCursor. ContactAdapter turns those rows into cached FriendContact objects and
 * tracks which are selected. addSelectedContacts hands the selection to SetAsVContactService, and
 * the context menu can open a video preview through PreviewLoader. When the activity finishes
 * rather than being recreated, onDestroy sends every stored URL to MakePrivateS3ObjectService and
 * empties the table.
 */
package org.mitarex.avesha.vcicore.sync;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.util.taskprogress.TaskProgressDialogFragment;
import org.mitarex.avesha.vcicore.SelectedContact;
import org.mitarex.avesha.vcicore.aws.task.MakePrivateS3ObjectService;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.FoundFriend;
import org.mitarex.avesha.videocallid.R;

import unnamed.AbstractCursorLoader;
import unnamed.AccountHelper;
import unnamed.ContactUtils;
import unnamed.ContactViewHolder;
import unnamed.LogUtils;
import unnamed.FoundFriendDao;
import unnamed.FriendLongClickListener;
import unnamed.NetworkUtils;
import unnamed.MessageLoader;
import unnamed.PreviewDoneListener;
import unnamed.PreviewManager;
import unnamed.ToastRunnable;

public class FoundFriendsActivity extends BaseSelectActivity {

    private static final String tag = FoundFriendsActivity.class.getSimpleName();
    private FriendsCursorLoader loader;
    /**
     * Set through setSelectedContact and read when the context-menu choice comes back in
     * onDialogFragmentResult; while it is null no preview is started.
     */
    private FriendContact selectedContact;

    public static Intent createIntent(Context context) {
        return new Intent(context, FoundFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no account of this type, the activity closes before the list's listener is set up.
        AccountHelper ah = AccountHelper.getInstance(this);
        // True when at least one account of the helper's accountType is registered with the
        // account manager.
        boolean accountExist = ah.accountManager.getAccountsByType(ah.accountType).length > 0;
        if(!accountExist) {
            finish();
            return;
        }
        listView.setOnItemLongClickListener(new FriendLongClickListener(this));

    }

    @Override
    protected void onDestroy() {
        // A rotation recreates the screen, which still shows the found friends.
        if (isChangingConfigurations()) {
            super.onDestroy();
            return;
        }
        try {
            // Each stored friend adds two entries, the server URL and then the thumbnail URL, so
            // three rows give six resources; an empty table sends nothing.
            ArrayList<String> resources = new ArrayList<>();
            if (helperHolder == null) {
                throw new IllegalStateException("DBOpenHelper was not available, because the event 'onCreate()' has not yet arrived!");
            }        	
            FoundFriendDao dao = helperHolder.getHelper().getDao(FoundFriend.class);
            List<FoundFriend> result = dao.findByFieldsOrdered(null, null);
            for(FoundFriend ff : result) {
                resources.add(ff.getServerlUrl());
                resources.add(ff.getServerThumb());
            }
            if(resources.size() > 0) {
                MakePrivateS3ObjectService.makePrivate(this, resources);
            }
            if (helperHolder == null) {
                throw new IllegalStateException("DBOpenHelper was not available, because the event 'onCreate()' has not yet arrived!");
            }            
            // The table is cleared only after the make-private request has started. An
            // SQLException at any step is logged and skips the remaining steps, but
            // super.onDestroy still runs.
            helperHolder.getHelper().clearTable(FoundFriend.class);
        } catch (SQLException e) {
            LogUtils.logError(e);
        }
        super.onDestroy();

    }

    @Override
    protected final String getJoinedMessage() {
        return getString(R.string.joined_set_as_video_contact);
    }

    @Override
    protected final AsyncTaskLoader createLoader(Bundle extras) {
        // When offline, a toast is posted and null is returned in place of a loader, so nothing is
        // queried.
        if(!NetworkUtils.isOnline(this)) {
            String msg = getString(R.string.msg_err_connection);
            runOnUiThread(new ToastRunnable(this, msg));
            return null;
        } else {
            String nameFilter = null;
            // Search text arrives under the "query" key. Without it nameFilter stays null, and
            // every friend that still matches a device contact is listed.
            if(extras != null && extras.containsKey("query")) {
                nameFilter = extras.getString("query");
            }
            if (helperHolder == null) {
                throw new IllegalStateException("DBOpenHelper was not available, because the event 'onCreate()' has not yet arrived!");
            }
            DBOpenHelper dbHelper = helperHolder.getHelper();            
            loader = new FriendsCursorLoader(this, dbHelper, nameFilter);
            return loader;
        }
    }

    @Override
    protected final SelectAdapter createAdapter(Cursor c) {
        return new ContactAdapter(this, null);
    }

    @Override
    protected final void addSelectedContacts() {
        // The cast below holds while adapter is the ContactAdapter from createAdapter, whose
        // selection is filled from its FriendContact cache.
        HashSet<SelectedItem> items = adapter.getSelectedItems();
        if(items != null && items.size() > 0) {
            HashSet<FriendContact> contacts = new HashSet<>(items.size());
            for(SelectedItem si : items) {
                contacts.add((FriendContact)si);
            }
            // The contacts travel to the service as a serialized extra, so each one's transient
            // photo is left behind.
            SetAsVContactService.start(getApplicationContext(), contacts);
            String msg = getString(R.string.msg_process_started_in_backgroud);
            runOnUiThread(new ToastRunnable(this, msg));
            // With nothing selected, the activity stays open and no service is started.
            finish();
        }
    }

    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialogFragment, Object data) {
        super.onDialogFragmentResult(dialogFragment, data);
        if(dialogFragment instanceof BaseAlertDialogFragment) {
            BaseAlertDialogFragment fragment = (BaseAlertDialogFragment) dialogFragment;
            // Only results from the friend context menu are handled here; data is then the clicked
            // position, which getSelectedItem maps back to its menu item.
            if(fragment.getDialogId() == FriendContextMenu.CHOISE_DIALOG_ID) {
                if(selectedContact != null) {
                    Integer which = (Integer)data;
                    FriendContextMenu fcm = FriendContextMenu.getSelectedItem(which);
                    if(fcm == FriendContextMenu.PreviewVideo) {
                        // The preview uses the serverUrl of the contact remembered when the menu
                        // was opened.
                        PreviewLoader.startPreview(this, selectedContact.serverUrl,
                                new PreviewDoneListener(this, selectedContact));
                    }
                }
            }
        }
    }

    // Remembers the contact the context menu was opened for.
    public static FriendContact setSelectedContact(FoundFriendsActivity activity, FriendContact contact) {
    	activity.selectedContact = contact;
    	return contact;
    }
    
    /**
     * Adapter for found-friend rows. It caches one FriendContact per contact id in contactsById
     * and keeps the selection as a set of those same objects. Because of the cache, a contact's
     * photo and phone numbers are read from the contacts provider only the first time its row is
     * bound.
     */
    public static final class ContactAdapter extends SelectAdapter {

    	/**
    	 * Read once from dimension resources, these sizes are used to resize every thumbnail.
    	 */
    	private int avatarHeight;
    	private int avatarWidth;
    	
        public ContactAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            avatarHeight = context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_height);
            avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_width);
        }
        private LongSparseArray<FriendContact> contactsById = new LongSparseArray<>();
        private HashSet<SelectedItem> selectedItems = new HashSet<>();

        @Override
        public final void toggleSelection(long id) {
            // The lookup goes through the cache filled by readContact, so an id only maps to a
            // contact once its row has been bound.
            FriendContact contact = contactsById.get(id);
            if(selectedItems.contains(contact)) {
                selectedItems.remove(contact);
            } else {
                selectedItems.add(contact);
            }
        }

        @Override
        public final HashSet<SelectedItem> getSelectedItems() {
            // Callers get the adapter's own set, not a copy, so changes they make alter the
            // selection.
            return selectedItems;
        }


        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = ContactViewHolder.inflateRow(context, parent);
            ContactViewHolder crh = new ContactViewHolder(view);
            // The holder is kept as the view tag so that bindView can reuse it for recycled rows.
            view.setTag(crh);
            return view;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            ContactViewHolder crh = (ContactViewHolder) view.getTag();
            FriendContact contact = readContact(cursor);

            crh.nameView.setText(contact.displayName);
            crh.phoneView.setText(contact.formatPhones());
            crh.badgeView.assignContactUri(contact.uri);
            // Picasso loads the server thumbnail into the badge. While it loads, the device
            // contact photo shows if one was found, otherwise the default avatar. centerCrop
            // relies on the resize target set just before it.
            RequestCreator ir = Picasso.with(context).load(contact.urlThumb);
            if(contact.photo != null) {
                ir.placeholder(contact.photo);
            } else {
                ir.placeholder(R.drawable.avatar_contact);
            }
            ir.resize(avatarWidth, avatarHeight).centerCrop().into(crh.badgeView);
        }


        public final FriendContact readContact(Cursor cursor) {
            // This is the device contact _ID that the loader put in the first column; a cache hit
            // skips every contact-provider query below.
            long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
            FriendContact res = contactsById.get(id);
            if(res == null) {
                res = new FriendContact();
                res.id = id;
                res.lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
                String dName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                // A null or empty display name is replaced by a placeholder string resource.
                res.displayName = TextUtils.isEmpty(dName) ? context.getString(R.string.empty_distlay_name): dName;
                res.uri = Contacts.getLookupUri(res.id, res.lookupKey);
                res.photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, res.id);
				Bitmap bitmap = ContactUtils.loadContactPhoto(context, res.uri, false);
				if(bitmap != null) {
                    res.photo = new BitmapDrawable(context.getResources(), bitmap);
				}
				res.phones = ContactUtils.getPhoneNumbers(context, id);
				res.serverUrl = cursor.getString(cursor.getColumnIndex("serverUrl"));
				res.urlVideo = cursor.getString(cursor.getColumnIndex("urlVideo"));
				res.urlThumb = cursor.getString(cursor.getColumnIndex("urlThumb"));
				res.userId = cursor.getString(cursor.getColumnIndex("userId"));
				// Later rows with the same id return this cached object unchanged, even if their
				// cursor values differ.
				contactsById.put(id, res);
            }
            return res;
        }

    }

    /**
     * Selectable contact that also carries a found friend's server-side fields. It is serialized
     * into the intent for SetAsVContactService; photo is transient, so it is dropped there and
     * only lives in the adapter cache.
     */
    public static class FriendContact extends SelectedContact {
		private static final long serialVersionUID = -6640199359494433412L;
		public String serverUrl;
        public String urlVideo;
        public String urlThumb;
        public String userId;
        public transient BitmapDrawable photo;
    }

    /**
     * Loader that builds an in-memory cursor of stored found friends that still resolve to a
     * device contact, optionally narrowed by a name filter.
     */
    static final class FriendsCursorLoader extends AbstractCursorLoader {

    	private FoundFriendDao dao;
    	
        /**
         * Column order of the built cursor. addMatchingRow adds values in exactly this order, and
         * readContact reads them back by these names.
         */
        private static String[] columns = {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                "lookup",
                "serverUrl",
                "urlVideo",
                "urlThumb",
                "userId"
        } ;
        private final DBOpenHelper dbHelper;
        private final String nameFilter;

        public FriendsCursorLoader(Context context, DBOpenHelper dbHelper, String nameFilter) {
            super(context);
            this.dbHelper = dbHelper;
            this.nameFilter = nameFilter;
        }

        @Override
        protected final Cursor loadCursor() {
            Cursor cursor = null;
            try {
                dao = dbHelper.getDao(FoundFriend.class);
                // Rows are sorted by the created column, newest first.
                List<FoundFriend> ffList = dao.findByFieldsOrdered(null, "created DESC");
                // With no stored friends this returns null rather than an empty cursor; an
                // SQLException also yields null after it is logged.
                if(ffList.size() > 0) {
                    cursor = new MatrixCursor(columns);
                    for(FoundFriend ff : ffList) {
                        addMatchingRow((MatrixCursor)cursor, ff);
                    }
                }
            } catch (SQLException e) {
                LogUtils.logError(e);
            }
            return cursor;
        }

        private void addMatchingRow(MatrixCursor cursor, FoundFriend result) {
            String lookup = result.getLookupKey();
            // lookupContact resolves the stored lookup key to the contact's current URI. A contact
            // no longer on the device gives null, and no row is added for that friend.
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookup);
            ContentResolver cr = getContext().getContentResolver();
            uri = Contacts.lookupContact(cr, uri);
            if(uri != null) {
                String[] projection = new String[] {
                        Contacts._ID,
                        Contacts.DISPLAY_NAME
                } ;
                Cursor cur = cr.query(uri, projection, null, null, null);
               if(cur != null) {
                    try {
                        if(cur.moveToFirst()) {
                            int nameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);
                            String name = cur.getString(nameColumn);
                            Locale currentLocale = Locale.getDefault();
                            // A row passes when there is no filter, when the contact has no name,
                            // or when the name contains the filter ignoring case in the default
                            // locale. For example, filter "an" keeps "Anna" but drops "Bob".
                            if (TextUtils.isEmpty(nameFilter)
                                    || TextUtils.isEmpty(name)
                                    || name.toLowerCase(currentLocale).contains(nameFilter.toLowerCase(currentLocale))) {
                                MatrixCursor.RowBuilder builder = cursor.newRow();
                                builder.add(cur.getLong(cur.getColumnIndex(Contacts._ID)));
                                builder.add(name);
                                builder.add(lookup);
                                builder.add(result.getServerlUrl());
                                builder.add(result.getUrlVideo());
                                builder.add(result.getUrlThumb());
                                builder.add(result.getUserId());
                            }
                        }
                    } finally {
                        // The contact cursor is closed even if reading it throws.
                        cur.close();
                    }
                }
            }
        }
    }

    /**
     * Loader that fetches a preview for one URL through PreviewManager in the background.
     * startPreview wraps it in a progress dialog that cannot be cancelled and gives the listener
     * to the builder as its task. It is built with the application context, so it holds no
     * reference to the activity.
     */
    static final class PreviewLoader extends MessageLoader {

        private String url;
        public static void startPreview(FoundFriendsActivity activity, String url, PreviewDoneListener listener) {
            PreviewLoader pl = new PreviewLoader(activity.getApplicationContext(), url);
            int msgId = R.string.msg_wait;
            TaskProgressDialogFragment.Builder builder = new TaskProgressDialogFragment.Builder(activity, pl, activity.getString(msgId));
            builder.setCancelable(false);
            builder.setTask(listener);
            builder.show();
        }

        private PreviewLoader(Context context,  String url) {
            super(context);
            this.url = url;
        }

        @Override
        public final Bundle buildBundle() {
            return null;
        }

        @Override
        public final Object loadInBackground() {
            return PreviewManager.getInstance().fetchPreview(url);
        }
    }
}
