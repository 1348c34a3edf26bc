/*
 * Settings screen for default videos that switches between a random-video panel and a list of
 * default-video contacts. The list covers the hidden-number, unknown and default contact types.
 * The toggle switch flips the two panels with a rotation animation and saves the choice in
 * AppPreferences. The directory text opens a directory chooser, and onDialogResult saves the
 * picked directory and shows its path. Each loaded cursor reattaches the adapter to the list.
 * settings is read in bindViews, so it must be set in onCreate before onCreateView runs.
 */
package org.mitarex.avesha.vcicore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.DirectoryChooserFragment;
import org.mitarex.avesha.vcicore.base.BaseContactLoaderFragment;
import org.mitarex.avesha.vcicore.base.VContactContextMenu;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppPreferences;
import unnamed.VideoContactAdapter;

/**
 * Displays and manages the Default Video directory setting and a list
 * of default video contacts
 */
public class DefaultVideoFragment extends BaseContactLoaderFragment {

    /**
     * Shared by every flip: the hiding panel accelerates out and the showing panel decelerates in.
     */
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private ListView listView;
    private TextView directoryText;
    private View randomVideoView;
    private View listContainerView;
    private AppPreferences settings;
    private CompoundButton toggleSwitch;

    public static DefaultVideoFragment newInstance(MainActivity activity) {
        return new DefaultVideoFragment();
    }

    /**
     * Expects settings to be set already, which onCreate does. Exactly one of the two panels
     * starts visible, chosen by the saved random-video preference.
     */
    private void bindViews(View parent) {
        listView = (ListView) parent.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        randomVideoView = parent.findViewById(R.id.ll_random_video);
        listContainerView = parent.findViewById(R.id.ll_list);

        boolean useRandomVideos = settings.isUseRandomVideo();
        randomVideoView.setVisibility(useRandomVideos? View.VISIBLE: View.GONE);
        listContainerView.setVisibility(useRandomVideos? View.GONE: View.VISIBLE);
        randomVideoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        listContainerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        toggleSwitch = (CompoundButton) parent.findViewById(android.R.id.toggle);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // trigger a flip.
        toggleSwitch.setChecked(useRandomVideos);
        // flipViews picks its direction from the current panel visibility, not from flag; panels
        // and flag stay in step because both start from the same preference.
        toggleSwitch.setOnCheckedChangeListener((compoundButton, flag) -> {
            toggleViews();
            settings.setUseRandomVideo(flag);
        });
        directoryText = (TextView) parent.findViewById(android.R.id.text1);
        directoryText.setText(settings.getDefaultVideoDir().getAbsolutePath());
        // The chooser opens at the current default directory, and its result comes back through
        // onDialogResult.
        directoryText.setOnClickListener(view -> DirectoryChooserFragment.show(getActivity(), settings.getDefaultVideoDir()));
    }

    /**
     * For a DirectoryChooserFragment the value is cast to File, saved and shown. The base class
     * result is returned unchanged in every case.
     */
    @Override
    public boolean onDialogResult(BaseDialogFragment fragment, Object value) {
        boolean result = super.onDialogResult(fragment, value);
        if(fragment instanceof DirectoryChooserFragment) {
            File file = (File) value;
            settings.setDefaultVideoDir(file);
            directoryText.setText(file.getAbsolutePath());
        }
        return result;
    }

    @Override
    protected VideoContactAdapter createAdapter() {
        // Starts with no cursor; onCursorLoaded attaches the adapter once the base loader delivers
        // data.
        return new VideoContactAdapter(getActivity(), null, contactDao, false);
    }

    @Override
    protected Bundle createLoaderArgs() {
        // Loader arguments sort the contacts by the orderNum column; the first argument is passed
        // as null.
        return buildArgs(null, "orderNum");
    }

    private void updateAdapter() {
        listView.setAdapter(adapter);
    }

    @Override
    protected ContactType[] getContactTypes() {
        return new ContactType[]{ContactType.HiddenNumber, ContactType.Unknown, ContactType.Default};
    }

    @Override
    protected boolean handleContextMenu(VContact item, VContactContextMenu identifier, View view) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance and its settings across configuration changes; views are
        // still rebuilt in onCreateView.
        setRetainInstance(true);
        settings = AppPreferences.createInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is discarded and this fragment's own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_default_video, container, false);
        bindViews(v);

        return v;
    }

    private void toggleViews() {
        flipViews();
    }

    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        updateAdapter();
    }

    @Override
    protected int getLoaderId() {
        return DefaultVideoFragment.class.hashCode();
    }

    /**
     * If the list is GONE, the random panel is hidden and the list shown, otherwise the reverse.
     * The hiding panel rotates from 0 to 90 degrees in 200 ms, so it ends edge-on and is then set
     * GONE. The other panel then turns from -90 to 0 degrees in another 200 ms, about 400 ms in
     * all.
     */
    private void flipViews() {
        final View hideView;
        final View showView;
        if(listContainerView.getVisibility() == View.GONE) {
            hideView = randomVideoView;
            showView = listContainerView;
        } else {
            showView = randomVideoView;
            hideView = listContainerView;
        }
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(hideView, "rotationY", 0.0f, 90f);
        hideAnim.setDuration(200);
        hideAnim.setInterpolator(accelerateInterpolator);
        final ObjectAnimator showAnim = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        showAnim.setDuration(200);
        showAnim.setInterpolator(decelerateInterpolator);
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                showAnim.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        hideAnim.start();
    }

}
