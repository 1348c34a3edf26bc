package org.mitarex.avesha.vcicore.base;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;

import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.callhandler.RingerStarterService;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.options.OptionsActivity;
import org.mitarex.avesha.vcicore.util.SelectMediaFileHelper;

import unnamed.ContactSynchronizer;
import unnamed.ContactsLoader;
import unnamed.DatabaseHelperHolder;
import unnamed.LogUtils;
import unnamed.VContactDao;
import unnamed.VideoContactAdapter;

/**
 * A list of video contacts of the types getContactTypes names, read by ContactsLoader through
 * VContactDao.selectContacts. A click on a row opens the contact's context menu; the actions a
 * subclass does not take in handleContextMenu run here. A video or photo picked for one contact
 * comes back through MediaSelectionCallback with the contact id as owner id.
 */
public abstract class BaseContactLoaderFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, SelectMediaFileHelper.MediaSelectionCallback,
        ContactSynchronizer.SyncListener {

    private DatabaseHelperHolder helperHolder;
    protected VContactDao contactDao;
    protected VideoContactAdapter adapter;

    /**
     * The contact whose context menu is open, and its row.
     */
    private VContact menuContact;
    private View menuAnchor;

    protected final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        menuContact = adapter.getContact(position);
        menuAnchor = view;
        VContactContextMenu.show(getActivity(), VContactContextMenu.getContextMenu(menuContact));
    };

    protected abstract int getLoaderId();

    protected abstract ContactType[] getContactTypes();

    /**
     * Returns true when the subclass took the action itself.
     */
    protected abstract boolean handleContextMenu(VContact contact, VContactContextMenu item, View view);

    protected VideoContactAdapter createAdapter() {
        return new VideoContactAdapter(getActivity(), null, contactDao, false);
    }

    protected Bundle createLoaderArgs() {
        return buildArgs(null, "data1");
    }

    /**
     * keys filters on the title, sortBy is the ORDER BY clause; either may be null.
     */
    protected Bundle buildArgs(String keys, String sortBy) {
        Bundle args = new Bundle();
        args.putString("keys", keys);
        args.putString("sort_by", sortBy);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helperHolder = new DatabaseHelperHolder(getActivity().getApplicationContext());
        helperHolder.onCreate();
        try {
            contactDao = helperHolder.getHelper().getDao(VContact.class);
        } catch (SQLException e) {
            LogUtils.logError(e);
        }
        adapter = createAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(getLoaderId(), createLoaderArgs(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes over renamed contacts and groups from the address book, at most once an hour.
        ContactSynchronizer.startSync(getActivity().getApplicationContext(), contactDao, getContactTypes(), this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helperHolder.onDestroy();
    }

    @Override
    public void onContactsSynced(int count) {
        runOnUi(this::restartLoader);
    }

    protected void restartLoader() {
        if (isAdded()) {
            getLoaderManager().restartLoader(getLoaderId(), createLoaderArgs(), this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String keys = args != null ? args.getString("keys") : null;
        String sortBy = args != null ? args.getString("sort_by") : null;
        return new ContactsLoader(getActivity(), contactDao, getContactTypes(), keys, sortBy);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    /**
     * Reports the number of listed rows.
     */
    protected void logResults(Cursor cursor, AnalyticEvent event) {
        Activity activity = getActivity();
        if (cursor != null && activity != null) {
            App.from(activity).getAnalyticsLogger().logEventWithValue(event, cursor.getCount());
        }
    }

    protected SelectMediaFileHelper getMediaFileHelper() {
        Activity activity = getActivity();
        return activity instanceof MainActivity ? ((MainActivity) activity).getSelectMediaFileHelper() : null;
    }

    @Override
    public boolean onDialogResult(BaseDialogFragment fragment, Object value) {
        if (fragment instanceof BaseAlertDialogFragment && menuContact != null
                && ((BaseAlertDialogFragment) fragment).getDialogId() == VContactContextMenu.CHOICE_DIALOG_ID) {
            VContactContextMenu item = VContactContextMenu.getSelectedItem(menuContact, (Integer) value);
            if (!handleContextMenu(menuContact, item, menuAnchor)) {
                runContextMenuAction(menuContact, item);
            }
            return true;
        }
        return super.onDialogResult(fragment, value);
    }

    private void runContextMenuAction(VContact contact, VContactContextMenu item) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SelectMediaFileHelper helper = getMediaFileHelper();
        try {
            switch (item) {
                case SelectVideo:
                    if (helper != null) {
                        helper.pickVideoFromGallery(contact.getId());
                    }
                    break;
                case CreateVideo:
                    if (helper != null) {
                        helper.captureVideoForOwner(contact.getId());
                    }
                    break;
                case SelectPhoto:
                    if (helper != null) {
                        helper.pickPhotoForOwner(contact.getId());
                    }
                    break;
                case PreviewVideo:
                    RingerStarterService.startPreview(activity, contact.getId());
                    break;
                case AdditionalOptions:
                    startActivity(OptionsActivity.createIntent(activity, contact));
                    break;
                case RemoveVideo:
                    // The default, unknown and hidden-number rows stay; only their media goes.
                    contact.setLocalUrl(null);
                    contact.setLocalThumb(null);
                    contact.setAsPhotoContact(false);
                    contactDao.updateVContact(contact);
                    restartLoader();
                    break;
                case Delete:
                    contactDao.removeContact(contact);
                    restartLoader();
                    break;
                default:
                    break;
            }
        } catch (SQLException e) {
            LogUtils.logError(e);
        }
    }

    private void setMediaFile(String sourceFile, String ownerId, boolean photo) {
        try {
            VContact contact = contactDao.queryForId(ownerId);
            if (contact != null) {
                contactDao.updateMediaFile(getActivity(), contact, sourceFile, photo);
                restartLoader();
            }
        } catch (IOException | SQLException e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public void onVideoFileChosen(String sourceFile, String ownerId) {
        setMediaFile(sourceFile, ownerId, false);
    }

    @Override
    public void onPhotoFileChosen(String sourceFile, String ownerId) {
        setMediaFile(sourceFile, ownerId, true);
    }

    /**
     * Items come only from a contact or group step, which PickVideoFragment starts.
     */
    @Override
    public void onVideoItemsChosen(String sourceFile, HashSet<BaseSelectActivity.SelectedItem> selectedItems) {
    }

    @Override
    public void onPhotoItemsChosen(String sourceFile, HashSet<BaseSelectActivity.SelectedItem> selectedItems) {
    }
}
