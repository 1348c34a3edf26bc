/*
 * Fragment that lists address-book video contacts and adds new ones when the user picks a video or
 * photo for selected contacts. A pick goes through addContacts, which writes the contacts through
 * contactDao and reloads the list. It also remembers the lookup key of the last added contact so
 * that onCursorLoaded can select that row after the reload. When the write succeeds, it requests
 * the main interstitial ad. A Handler is registered with HandlerBroadcaster in onCreate and
 * removed in onDestroy. Message code 2 from that handler reloads the list.
 */
package org.mitarex.avesha.vcicore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.mitarex.avesha.ui.widget.UiLifecycle;
import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.base.PickVideoFragment;
import org.mitarex.avesha.vcicore.base.VContactContextMenu;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.util.SelectMediaFileHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.HandlerBroadcaster;
import unnamed.LogUtils;
import unnamed.VideoThumbnails;

public class ContactsFragment extends PickVideoFragment implements android.os.Handler.Callback {
    private static final String TAG = "ContactsFragment";

    /**
     * Lookup key of the last contact in the most recent add; it is cleared once its row is
     * selected after a reload.
     */
    private String lastLookupKey;

    public AdHookAppEvents adHookEvents;
    private Handler handler;

    /**
     * Returns a new fragment with no arguments set.
     */
    public static ContactsFragment newInstance(MainActivity activity) {
        return new ContactsFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.empty_contacts_layout;
    }

    @Override
    protected SelectMediaFileHelper.ChoiceContactType getChoiceType() {
        return SelectMediaFileHelper.ChoiceContactType.Contacts;
    }

    /**
     * Returns false only when createAddressbookContacts or restartLoader throws, and the error is
     * logged. Casting each item to SelectedContact happens outside the try, so a different item
     * type throws to the caller.
     */
    private boolean addContacts(String videoFile, HashSet<BaseSelectActivity.SelectedItem> itemList, boolean doReset) {
        Uri videoUri = VideoThumbnails.parseUri(videoFile);
        List<SelectedContact> contacts = new ArrayList<>(itemList.size());
        for (BaseSelectActivity.SelectedItem item : itemList) {
            contacts.add((SelectedContact) item);
        }

        boolean result = true;
        // Cleared first so that an empty selection leaves no stale key; with a HashSet the "last"
        // contact is whichever one iteration yields last.
        lastLookupKey = null;
        if(contacts.size() > 0) {
            lastLookupKey = contacts.get(contacts.size() - 1).lookupKey;
        }
        try {
            contactDao.createAddressbookContacts(getActivity(), contacts, videoUri, doReset);
            restartLoader();
        } catch (Exception e) {
            LogUtils.logError(e);
            result = false;
        }
        // Runs after both the success and the failure path, so the progress indicator is dismissed
        // either way.
        dismissProgress();
        return result;
    }

    /**
     * The ad subscription is tied to the fragment's OnDestroy. The ad is shown only when an ad
     * manager is present and the fragment still has a context; errors are only logged.
     */
    private void updateListState() {
        bindLifecycle(UiLifecycle.Fragment.OnDestroy, adHookEvents.requestMainInterstitial()
                .subscribe(ad -> {
                    getAdManager().ifPresent(adPresenter -> {
                        Context context = getContext();
                        if(context != null) {
                            adPresenter.showWithListener(context, ad, null);
                        }
                    });
                }, LogUtils::logError));
    }

    @Override
    protected int getLoaderId() {
        return ContactsFragment.class.hashCode();
    }

    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        logResults(cursor, AnalyticEvent.CountVideoContacts);
        // Runs only while a key is pending. The callback returns false on the matching row and
        // true on all others; it selects the match and clears the key so later loads do not select
        // it again.
        if(!TextUtils.isEmpty(lastLookupKey)) {
            filterContacts((contact, position, view) -> {
                boolean match = contact.getContactLookup().equals(lastLookupKey);
                if(match) {
                    lastLookupKey = null;
                    selectItem(position);
                }
                return !match;
            });
        }
    }

    @Override
    protected boolean handleContextMenu(VContact contact, VContactContextMenu item, View anchor) {
        // For the contact-card item, the method returns true even when the URI, activity or anchor
        // is missing and nothing is shown. Any other item returns false and is left to the caller.
        if (item == VContactContextMenu.ShowContactCard) {
            Uri uri = ContactsContract.Contacts.getLookupUri(contact.getContactId(), contact.getContactLookup());
            FragmentActivity activity = getActivity();
            if (uri != null && activity != null && anchor != null) {
                ContactsContract.QuickContact.showQuickContact(activity, anchor, uri, ContactsContract.QuickContact.MODE_LARGE, null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onVideoItemsChosen(String videoFile, HashSet<BaseSelectActivity.SelectedItem> itemList) {
        if (addContacts(videoFile, itemList, false)) {
            updateListState();
        }
    }

    @Override
    public void onPhotoItemsChosen(String videoFile, HashSet<BaseSelectActivity.SelectedItem> itemList) {
        // Same as onVideoItemsChosen except doReset (the photo flag) is true.
        if (addContacts(videoFile, itemList, true)) {
            updateListState();
        }
    }

    @Override
    protected ContactType[] getContactTypes() {
        return new ContactType[]{ContactType.Addressbook};
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only code 2 is handled and consumed; any other what value returns false.
        switch(msg.what) {
            case 2:
                restartLoader();
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.get().inject(this);
        handler = new Handler(this);
        // Registered here and unregistered in onDestroy; the null check there covers a destroy
        // without a handler.
        HandlerBroadcaster.getInstance().register(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            HandlerBroadcaster.getInstance().unregister(handler);
        }
    }
}
