/*
 * Shows the group entries of the contact list and lets the user attach a chosen video or photo to
 * one or more groups. A selection callback passes the chosen path and groups to handleSelection,
 * which writes them through contactDao, remembers one group id in pendingGroupId and restarts the
 * loader. When the reloaded cursor arrives, onCursorLoaded finds the row with that group id,
 * selects it and resets pendingGroupId. After a successful write, updateListState subscribes to
 * the main interstitial ad stream and shows each ad it emits.
 */
package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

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

import unnamed.LogUtils;
import unnamed.AppComponentHolder;
import unnamed.VideoThumbnails;

public class GroupsFragment extends PickVideoFragment {
    @Inject
    public AdHookAppEvents adHookAppEvents;

    /**
     * Group id to select after the next cursor load finishes; -1 means nothing is pending.
     */
    private long pendingGroupId = -1;

    /**
     * The activity argument is not used; each call returns a new fragment.
     */
    public static GroupsFragment newInstance(MainActivity activity) {
        return new GroupsFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.empty_groups_layout;
    }

    @Override
    protected int getLoaderId() {
        // Derived from the class object's hash code, so every instance in one process uses the
        // same loader id.
        return GroupsFragment.class.hashCode();
    }

    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        super.onCursorLoaded(loader, data);

        logResults(data, AnalyticEvent.CountVideoGroups);

        // pendingGroupId is reset to -1 inside the lambda as soon as a row matches, so later rows
        // are compared against -1 and only that one row is selected. The lambda returns false for
        // the matching row and true for all others. If no row matches, the id stays pending for
        // the next load.
        if (pendingGroupId != -1) {
            filterContacts((c, position, layout) -> {
                boolean filter = c.getGroupId() == pendingGroupId;
                if (filter) {
                    pendingGroupId = -1;
                    selectItem(position);
                }
                return !filter;
            });
        }
    }

    private boolean handleSelection(String currPath, HashSet<BaseSelectActivity.SelectedItem> selectedSet, boolean isNew) {
        boolean success = true;

        String url = currPath;
        Uri uri = VideoThumbnails.parseUri(url);
        // Each selected item is cast to GroupHolder, so any other SelectedItem subtype throws
        // ClassCastException here, before the try block.
        List<SelectGroupActivity.GroupHolder> list = new ArrayList<>(selectedSet.size());
        for (BaseSelectActivity.SelectedItem gh : selectedSet) {
            list.add((SelectGroupActivity.GroupHolder) gh);
        }
        // Reset first so an empty selection leaves nothing pending. For a set holding groups 7 and
        // 12, the id kept is whichever the HashSet iterates last, not necessarily the larger one.
        pendingGroupId = -1;
        if (list.size() > 0) {
            pendingGroupId = list.get(list.size() - 1).id;
        }

        // Any failure while assigning is logged and reported as false. dismissProgress runs either
        // way.
        try {
            // isNew is false for video picks and true for photo picks. restartLoader runs only
            // when the write succeeds, and that reload is what lets onCursorLoaded select
            // pendingGroupId.
            contactDao.createGroupContacts(getActivity(), list, uri, isNew);
            restartLoader();
        } catch (Exception e) {
            success = false;
            LogUtils.logError(e);
        }
        dismissProgress();

        return success;
    }

    private void updateListState() {
        // The subscription is bound to the fragment's OnDestroy lifecycle event. An ad is shown
        // only when an ad manager is present and the fragment still has a context, and stream
        // errors are only logged.
        bindLifecycle(UiLifecycle.Fragment.OnDestroy, adHookAppEvents.getMainInterstitial().subscribe((Consumer<Ad>) ad ->
                getAdManager().ifPresent(adManager -> {
                    Context context = getContext();
                    if (context != null) {
                        adManager.showWithListener(context, ad, null);
                    }
                }), (Consumer<Throwable>) LogUtils::logError));
    }

    @Override
    public void onVideoItemsChosen(String currPath, HashSet<BaseSelectActivity.SelectedItem> selectedSet) {
        boolean success = handleSelection(currPath, selectedSet, false);

        if (success) {
            updateListState();
        }
    }

    @Override
    protected boolean handleContextMenu(VContact contact, VContactContextMenu item, View view) {
        boolean result = false;
        // Handles only ShowMembers and only while attached to an activity; any other item, or a
        // detached fragment, returns false.
        if (item == VContactContextMenu.ShowMembers) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = GroupMembersActivity
                        .createIntent(activity, contact.getGroupId(), contact.getTitle());
                activity.startActivity(intent);
                result = true;
            }
        }
        return result;
    }

    @Override
    protected ContactType[] getContactTypes() {
        return new ContactType[]{ContactType.Group};
    }

    @Override
    protected SelectMediaFileHelper.ChoiceContactType getChoiceType() {
        return SelectMediaFileHelper.ChoiceContactType.Groups;
    }

    @Override
    public void onPhotoItemsChosen(String currPath, HashSet<BaseSelectActivity.SelectedItem> items) {
        boolean success = handleSelection(currPath, items, true);
        if (success) {
            updateListState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.get().inject(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Casts the raw loader result to Cursor, so a loader that produces anything else throws
        // ClassCastException.
        onCursorLoaded(loader, (Cursor) data);
    }
}
