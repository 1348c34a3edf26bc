/*
 * Base for the video and photo options pages. It stacks a subclass-built preview above the
 * preference list inside one ScrollView, and it drives two preferences: rotation and scale. The
 * preference XML is loaded in onCreate. In onActivityCreated the list is sized to its full content
 * and bound to the host activity's contact. A pick in the rotation list dialog or the scale
 * seek-bar dialog is written straight onto the shared options object with its changed flag set. It
 * is then shown in the preference summary and passed to the subclass hook, and
 * OptionsActivity.saveChanges writes it later.
 */
package org.mitarex.avesha.vcicore.options;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.mitarex.avesha.ui.widget.DescriptionAdapter;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.RotateVideo;
import org.mitarex.avesha.videocallid.R;

import unnamed.UiResources;

abstract class BaseOptionsVideoPhotoFragment extends BaseOptionsFragment {

    private static final String TAG = "BaseOptionsVideoPhotoFragment";

    /**
     * Found in initPreferences, so they stay null until onActivityCreated has run.
     */
    private Preference rotateVideoPref;
    private Preference scaleVideoPref;

    /**
     * Both come from the host OptionsActivity in loadContact; options is the contact's own
     * instance, so edits here are what the activity later saves.
     */
    protected VContact contact;
    protected VOptions options;

    /**
     * Shared by initialisation and the dialog pick, so the summary and the subclass preview always
     * show the same rotation.
     */
    private void onRotateVideoChanged(RotateVideo rotateVideo) {
        rotateVideoPref.setSummary(rotateVideo.getDescription());
        onRotationChanged(rotateVideo.getRotation());
    }

    /**
     * Called once with the saved rotation when preferences are bound, then again after each pick
     * in the rotation dialog.
     */
    protected abstract void onRotationChanged(float rotation);

    protected abstract void onScaleChanged(float scale);

    /**
     * Same pairing as rotation: summary text first, then the subclass hook with the identical
     * value.
     */
    private void updateScale(float scaleVideo) {
        scaleVideoPref.setSummary(formatScale(scaleVideo));
        onScaleChanged(scaleVideo);
    }

    /**
     * Called from onCreateView before the preference list is added, so the returned view sits
     * above the list in the scrolling column.
     */
    protected abstract View createPreviewView(LayoutInflater inflater, ViewGroup container);

    /**
     * getOptionsActivity throws IllegalStateException when the fragment is hosted by any other
     * activity.
     */
    private void loadContact() {
        contact = getOptionsActivity().getContact();
        options = contact.getOptions();
    }

    /**
     * False before loadContact runs, for an empty local URL, or when the path no longer exists on
     * disk.
     */
    protected boolean hasLocalFile() {
        if (contact != null) {
            String localUrl = contact.getLocalUrl();
            if (!TextUtils.isEmpty(localUrl)) {
                return new File(localUrl).exists();
            }
        }
        return false;
    }

    // Sizes the list to the full height of its items, since it is placed inside a ScrollView.
    private static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Items are measured with this spec so they report their natural width; the same item view
        // is passed back to getView as the convert view to avoid inflating one per row.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View itemView = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            itemView = listAdapter.getView(i, itemView, listView);
            if (i == 0) {
                // The first returned view gets explicit layout params before it is measured, and
                // later rows reuse that same view.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A height spec of 0 is UNSPECIFIED mode with size 0, so each row reports its natural
            // height.
            itemView.measure(widthMeasureSpec, 0);
            totalHeight += itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows only, so there is one fewer than the item count: 3 rows of 80
        // px with a 2 px divider give 240 + 2 * 2 = 244.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private Preference.OnPreferenceClickListener rotateVideoClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            FragmentActivity activity = getActivity();
            // The adapter lists RotateVideo.values() in declaration order, so the clicked row
            // index maps back to the same constant below.
            ListAdapter adapter = new DescriptionAdapter(getActivity(), UiResources.getPopupMenuItemLayout(), RotateVideo.values());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.pref_rotate_video_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RotateVideo rotateVideo = RotateVideo.values()[which];
                    // The value is stored and flagged changed before the summary and preview are
                    // refreshed; OptionsActivity.saveChanges only writes options whose changed
                    // flag is set.
                    options.setRotateVideo(rotateVideo);
                    options.setChanged(true);
                    onRotateVideoChanged(rotateVideo);
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            // Touching outside dismisses the dialog with no rotation change.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            return true;
        }
    };

    @SuppressLint("DefaultLocale")
    private static CharSequence formatScale(float scaleVideo) {
        // String.valueOf is used instead of a locale format, so 1.5 is shown as "x 1.5" with a dot
        // in every locale.
        return String.format("x %s", String.valueOf(scaleVideo));
    }

    // Seek bar progress to scale: at least 0.1, values close to 1 snap to exactly 1.
    private static float toScale(int progress) {
        // Progress is hundredths of a unit: 250 gives 2.5, 5 gives 0.05 and is raised to 0.1, and
        // 98 gives 0.98, which snaps to 1.
        float scaleVideo = progress / 100f;
        if (scaleVideo < 0.1f) {
            scaleVideo = 0.1f;
        } else if (scaleVideo > 0.96f && scaleVideo < 1.04f) {
            scaleVideo = 1f;
        }
        return scaleVideo;
    }

    /**
     * Both keys must exist in pref_options_video. The saved values go through the same update
     * paths as dialog picks, so the subclass preview starts out rotated and scaled.
     */
    private void initPreferences() {
        rotateVideoPref = findPreference("incall-rotate-video");
        rotateVideoPref.setOnPreferenceClickListener(rotateVideoClickListener);
        onRotateVideoChanged(options.getRotateVideo());

        scaleVideoPref = findPreference("incall-scale-video");
        scaleVideoPref.setOnPreferenceClickListener(scaleVideoClickListener);
        updateScale(options.getScaleVideo());
    }

    private Preference.OnPreferenceClickListener scaleVideoClickListener = new Preference.OnPreferenceClickListener() {

        // Reassigned on every click, so the OK handler always reads the seek bar of the dialog
        // that is currently open.
        private SeekBar seekBar;
        private TextView valueText;

        @SuppressLint("InflateParams")
        @Override
        public boolean onPreferenceClick(Preference preference) {
            FragmentActivity activity = getActivity();
            LayoutInflater inflater = LayoutInflater.from(activity);

            View view = inflater.inflate(R.layout.incall_simple_seekbar, null);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);

            float scale = options.getScaleVideo();

            // The maximum of 500 caps the scale at 5.0. Progress is the stored scale times 100,
            // truncated, so 1.5 starts at 150.
            seekBar.setMax(500);
            seekBar.setProgress((int) (scale * 100));
            valueText = (TextView) view.findViewById(android.R.id.title);
            valueText.setText(formatScale(scale));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label previews the snapped value while dragging, but options are
                    // untouched until OK is pressed.
                    valueText.setText(formatScale(BaseOptionsVideoPhotoFragment.toScale(progress)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setTitle(R.string.pref_scale_video_title);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Recomputed from the final progress, so the saved value matches the last
                    // label shown.
                    float scaleVideo = BaseOptionsVideoPhotoFragment.toScale(seekBar.getProgress());
                    options.setScaleVideo(scaleVideo);
                    options.setChanged(true);
                    updateScale(scaleVideo);
                }
            });
            // Cancel and outside touch both close the dialog without writing a scale.
            builder.setNegativeButton(android.R.string.cancel, null);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            return true;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has added the preferences, so the adapter already holds every row to
        // measure.
        setListViewHeight(getListView());

        // loadContact must come first because initPreferences reads options.
        loadContact();
        initPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before the views exist, so the list is populated by the time
        // onActivityCreated measures it.
        addPreferencesFromResource(R.xml.pref_options_video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference list is wrapped rather than returned: preview and list share one vertical
        // LinearLayout in a ScrollView, so both scroll together.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View previewView = createPreviewView(inflater, container);
        FragmentActivity activity = getActivity();
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(fillParams);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The list takes the height that setListViewHeight sets instead of filling the screen,
        // which leaves the outer ScrollView to do all the scrolling.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(previewView);
        linearLayout.addView(rootView);
        scrollView.addView(linearLayout);
        return scrollView;
    }
}
