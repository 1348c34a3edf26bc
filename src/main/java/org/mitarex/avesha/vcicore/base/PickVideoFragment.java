package org.mitarex.avesha.vcicore.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.IActionItem;
import org.mitarex.avesha.ui.widget.SimpleProgressDialogFragment;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.analytics.AddVariant;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.util.SelectMediaFileHelper;
import org.mitarex.avesha.videocallid.R;

/**
 * The contacts and groups lists. The add button picks a video, records one or picks a photo, then
 * the contacts or groups (getChoiceType) get it; the button in the empty list chooses them first.
 * SelectMediaFileHelper runs the steps and hands the result to onVideoItemsChosen or
 * onPhotoItemsChosen of the subclass.
 */
public abstract class PickVideoFragment extends BaseContactLoaderFragment {
    private static final int ADD_DIALOG_ID = PickVideoFragment.class.hashCode();
    private static final String PROGRESS_TAG = "progress_add_media";

    /**
     * The add menu reuses the context-menu items for picking and recording.
     */
    private static final List<IActionItem> addMenu = Arrays.<IActionItem>asList(
            VContactContextMenu.SelectVideo, VContactContextMenu.CreateVideo, VContactContextMenu.SelectPhoto);

    protected ListView listView;

    /**
     * The layout shown while the list is empty.
     */
    protected abstract int getLayoutRes();

    protected abstract SelectMediaFileHelper.ChoiceContactType getChoiceType();

    /**
     * Called for each row in turn, with its view when the row is on screen (else null); returns
     * false to stop.
     */
    public interface ContactFilter {
        boolean filter(VContact contact, int position, View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pick_video, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        ViewGroup emptyView = (ViewGroup) view.findViewById(R.id.empty_container);
        inflater.inflate(getLayoutRes(), emptyView, true);
        listView.setEmptyView(emptyView);
        emptyView.findViewById(R.id.btn_choose_contacts).setOnClickListener(v -> {
            SelectMediaFileHelper helper = getMediaFileHelper();
            if (helper != null) {
                helper.startVideoSelection(getChoiceType(), true);
            }
        });

        view.findViewById(R.id.fab_add).setOnClickListener(v -> AlertDialogFragment.showContextMenu(getActivity(),
                ADD_DIALOG_ID, getString(R.string.title_add_video), addMenu, R.layout.context_menu_item));
        return view;
    }

    @Override
    public boolean onDialogResult(BaseDialogFragment fragment, Object value) {
        if (fragment instanceof BaseAlertDialogFragment
                && ((BaseAlertDialogFragment) fragment).getDialogId() == ADD_DIALOG_ID) {
            startAdd((VContactContextMenu) addMenu.get((Integer) value));
            return true;
        }
        return super.onDialogResult(fragment, value);
    }

    private void startAdd(VContactContextMenu item) {
        SelectMediaFileHelper helper = getMediaFileHelper();
        if (helper == null) {
            return;
        }
        if (item == VContactContextMenu.SelectVideo) {
            helper.startVideoSelection(getChoiceType(), false);
            App.from(getActivity()).getAnalyticsLogger().logEventWithParam(AnalyticEvent.HowToSetVideoContact, AddVariant.FabButton.toString());
        } else if (item == VContactContextMenu.CreateVideo) {
            helper.captureVideoThenContact(getChoiceType());
        } else if (item == VContactContextMenu.SelectPhoto) {
            helper.pickPhotoThenContact(getChoiceType());
        }
    }

    /**
     * Hides the wait dialog of the add step, if one is shown.
     */
    protected void dismissProgress() {
        Activity activity = getActivity();
        if (activity != null) {
            SimpleProgressDialogFragment.hide((FragmentActivity) activity, PROGRESS_TAG);
        }
    }

    protected void filterContacts(ContactFilter filter) {
        int first = listView.getFirstVisiblePosition();
        int count = adapter.getCount();
        for (int position = 0; position < count; position++) {
            View view = listView.getChildAt(position - first);
            if (!filter.filter(adapter.getContact(position), position, view)) {
                break;
            }
        }
    }

    /**
     * Scrolls the row into view.
     */
    protected void selectItem(int position) {
        listView.setSelection(position);
    }
}
