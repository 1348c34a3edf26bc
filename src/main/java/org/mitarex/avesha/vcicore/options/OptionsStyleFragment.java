/*
 * Edits the look of the in-call window for one contact: checkboxes, two colour pickers, a style
 * chooser, an answer-control chooser and a window-height dialog. onCreate loads the preference
 * XML, and onActivityCreated calls loadPrefs. loadPrefs fetches the contact's VOptions, fills
 * every widget from it and wires the listeners; each listener writes to that object and calls
 * setChanged(true). Choosing a style turns off the preferences that style does not support, and it
 * can reset the window height, the answer control and the background colour. The flags
 * updatingPrefs and colorAutoSet are shared between loading and the listeners, so that
 * programmatic updates are not taken for user choices.
 */
package org.mitarex.avesha.vcicore.options;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.mitarex.avesha.ui.widget.DescriptionAdapter;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppPreferences;
import unnamed.UiResources;

@SuppressLint("ClickableViewAccessibility")
public class OptionsStyleFragment extends BaseOptionsFragment {

    private static final String TAG = OptionsStyleFragment.class.getSimpleName();

    /**
     * Every preference key whose enabled state depends on the chosen style; updateOptionsEnabled
     * walks this list. The list is wrapped as unmodifiable, so other classes can read it but not
     * change it.
     */
    public static final List<String> PREF_KEYS;

    private VOptions options;

    static {
        List<String> list = new ArrayList<>();
        list.add("incall-show-contact-photo");
        list.add("incall-show-contact-name");
        list.add("incall-show-contact-phone");
        list.add("incall-window-height");
        list.add("incall-answer-controls");
        list.add("incall-window-bgr-color");
        list.add("incall-hide-status-bar");
        list.add("incall-hide-navigation-bar");
        list.add("incall-text-bgr-color");
        list.add("incall-full-brightness");


        PREF_KEYS = Collections.unmodifiableList(list);
    }

    /**
     * Checkbox keys, a subset of PREF_KEYS. loadPrefs and checkChangeListener each map these keys
     * to one VOptions boolean, so a new key needs a branch in both places.
     */
    private static final String[] CHECKBOX_KEYS = {
            "incall-show-contact-photo", "incall-show-contact-name",
            "incall-show-contact-phone",
            "incall-hide-status-bar",
            "incall-hide-navigation-bar",
            "incall-full-brightness"
    };

    private Preference styleWindowPref;
    private Preference answerControlPref;
    private ColorPickerPreference windowBgrPref;

    /**
     * True only while loadPrefs fills the widgets, so that listeners fired by that setup are told
     * apart from user edits.
     */
    private boolean updatingPrefs;
    /**
     * Starts true and is cleared once the user picks either colour outside loadPrefs; from then
     * on, a style change no longer overwrites the background colour.
     */
    private boolean colorAutoSet = true;

    public static OptionsStyleFragment newInstance() {
        return new OptionsStyleFragment();
    }

    private void updateAnswerTitle(AnswerControl ans) {
        // Produces a title of the form "<answer controls title>: <control description>", formatted
        // with the default locale.
        answerControlPref.setTitle(String.format(Locale.getDefault(), "%s: %s",
                getString(R.string.pref_incall_answer_controls_title), ans.getDescription()));
    }

    private void updateStyleTitle(InCallWindowStyle inCallWindowStyle) {

        styleWindowPref.setTitle(getString(R.string.pref_style_incall_title, inCallWindowStyle.getDescription()));
    }

    /**
     * The title and the enabled states are always refreshed. The background colour is reset only
     * outside loadPrefs and while no colour has been picked by hand. FullscreenRoundPhoto gets the
     * round-photo holder colour; every other style gets the app default.
     */
    private void applyStyle(InCallWindowStyle inCallWindowStyle) {

        updateStyleTitle(inCallWindowStyle);
        updateOptionsEnabled(inCallWindowStyle);
        if (!updatingPrefs && colorAutoSet) {

            int color = AppPreferences.Defaults.getDefaultBackgroundColor();
            if (inCallWindowStyle == InCallWindowStyle.FullscreenRoundPhoto) {
                Resources resources = getResources();
                color = resources.getColor(R.color.incall_round_photo_phone_holder_bgr);
            }
            options.setBgrColor(color);
            // Pushes the new colour into the picker so it matches the options.
            windowBgrPref.onColorChanged(color);
            // If onColorChanged reports to windowColorListener, that listener clears the flag,
            // because updatingPrefs is false here. Setting the flag back keeps an automatic colour
            // from counting as a user choice.
            colorAutoSet = true;
        }
    }

    private OnPreferenceClickListener styleClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            FragmentActivity activity = getActivity();
            // The adapter lists InCallWindowStyle.values() in declaration order, so the clicked
            // index maps straight back through values() in onClick.
            ListAdapter adapter = new DescriptionAdapter(getActivity(), UiResources.getPopupMenuItemLayout(), InCallWindowStyle.values());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.enum_icallstyle_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    InCallWindowStyle inCallWindowStyle = InCallWindowStyle.values()[which];
                    onStyleSelected(inCallWindowStyle);
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return true;
        }
    };
    private OnPreferenceClickListener answerClickListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {

            FragmentActivity activity = getActivity();
            ListAdapter adapter = new DescriptionAdapter(getActivity(), UiResources.getPopupMenuItemLayout(), AnswerControl.values());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.pref_incall_answer_controls_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The same index-to-values() mapping applies here. The answer control is saved
                    // at once, whereas a style goes through onStyleSelected for its side effects.
                    AnswerControl ans = AnswerControl.values()[which];
                    options.setAnswerControl(ans);
                    options.setChanged(true);
                    updateAnswerTitle(ans);
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            return true;
        }
    };

    private void loadPrefs() {

        // Held true for the whole load, so the colour listeners keep colorAutoSet and applyStyle
        // skips its colour reset.
        updatingPrefs = true;
        // Every listener below writes to this field, so none of them may run before loadPrefs has
        // assigned it.
        options = getOptionsActivity().getContact().getOptions();
        for (String key : CHECKBOX_KEYS) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
            if (pref != null) {
                pref.setOnPreferenceChangeListener(checkChangeListener);
                boolean value;
                key = pref.getKey();
                if ("incall-show-contact-photo".equals(key)) {
                    value = options.isShowPhoto();
                } else if ("incall-show-contact-name".equals(key)) {
                    value = options.isShowContact();
                } else if ("incall-show-contact-phone".equals(key)) {
                    value = options.isShowNumber();
                } else if ("incall-hide-status-bar".equals(key)) {
                    value = options.isHideSystemBar();
                } else if ("incall-hide-navigation-bar".equals(key)) {
                    value = options.isHideNavigationBar();
                } else if ("incall-full-brightness".equals(key)) {
                    value = options.isFullBrightness();
                } else {
                    // A checkbox key with no matching branch keeps the state from its XML.
                    continue;
                }
                pref.setChecked(value);
            }
        }

        windowBgrPref = (ColorPickerPreference) findPreference("incall-window-bgr-color");
        windowBgrPref.setOnPreferenceChangeListener(windowColorListener);
        windowBgrPref.onColorChanged(options.getBgrColor());

        ColorPickerPreference pref = (ColorPickerPreference) findPreference("incall-text-bgr-color");
        pref.setOnPreferenceChangeListener(textColorListener);
        pref.onColorChanged(options.getTextColor());


        styleWindowPref = findPreference("incall-style");
        styleWindowPref.setOnPreferenceClickListener(styleClickListener);

        // Because updatingPrefs is set, this only refreshes the style title and the enabled states
        // and leaves the stored background colour in place.
        applyStyle(options.getInCallStyle());

        findPreference("incall-window-height").setOnPreferenceClickListener(heightClickListener);

        answerControlPref = findPreference("incall-answer-controls");
        answerControlPref.setOnPreferenceClickListener(answerClickListener);
        updateAnswerTitle(options.getAnswerControl());

        ListView listView = getListView();
        // Touches on the preference list are passed to the activity's show/hide-on-scroll handler.
        listView.setOnTouchListener(getOptionsActivity().getShowHideOnScroll());
        updatingPrefs = false;
    }

    private void updateOptionsEnabled(InCallWindowStyle inCallWindowStyle) {

        // Each key in PREF_KEYS that is present is disabled when the style's not-supported set
        // names it; keys not on this screen are skipped.
        InCallWindowStyle.OptionSet notSupported = inCallWindowStyle.getNotSupportedOptions();
        for (String key : PREF_KEYS) {
            Preference pref = findPreference(key);
            if (pref != null) {
                pref.setEnabled(!notSupported.containsPrefName(key));
            }
        }
    }

    /**
     * Sum in pixels of the default window height, the contact card height, the phone text size and
     * twice the phone padding. Example: 300 + 120 + 40 + 2 × 8 = 476.
     */
    private int defaultWindowHeight() {

        FragmentActivity activity = getActivity();
        Resources res = activity.getResources();

        return AppPreferences.Defaults.getDefaultWindowHeight() +
                res.getDimensionPixelSize(R.dimen.incall_lolliop_contact_card_height) +
                res.getDimensionPixelSize(R.dimen.incall_base_contact_phone_text_size) +
                2 * res.getDimensionPixelSize(R.dimen.incall_base_contact_phone_padding);
    }

    /**
     * The order is: save the style, reset the height for PopupLollipop only, mark changed, run
     * applyStyle (which may reset the background colour), then force the answer control to None if
     * the style cannot show it. A later switch to a supporting style does not bring back the
     * earlier answer control.
     */
    private void onStyleSelected(InCallWindowStyle inCallWindowStyle) {
        options.setInCallStyle(inCallWindowStyle);
        if (inCallWindowStyle == InCallWindowStyle.PopupLollipop) {
            options.setWindowsHeight(defaultWindowHeight());
        }
        options.setChanged(true);
        applyStyle(inCallWindowStyle);

        if (!inCallWindowStyle.isSupportedOption(InCallWindowStyle.DependentOption.ShowAnswerControl)) {
            options.setAnswerControl(AnswerControl.None); // force
            updateAnswerTitle(AnswerControl.None);
        }

    }

    private OnPreferenceChangeListener checkChangeListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // Checkbox preferences deliver a Boolean. An unmatched key still marks the options
            // changed.
            boolean isChecked = (Boolean) newValue;
            String key = preference.getKey();
            if ("incall-show-contact-photo".equals(key)) {
                options.setShowPhoto(isChecked);
            } else if ("incall-show-contact-name".equals(key)) {
                options.setShowContact(isChecked);
            } else if ("incall-show-contact-phone".equals(key)) {
                options.setShowNumber(isChecked);
            } else if ("incall-hide-status-bar".equals(key)) {
                options.setHideSystemBar(isChecked);
            } else if ("incall-hide-navigation-bar".equals(key)) {
                options.setHideNavigationBar(isChecked);
            } else if ("incall-full-brightness".equals(key)) {
                options.setFullBrightness(isChecked);
            }
            options.setChanged(true);
            // Returning true lets the checkbox keep its new state.
            return true;
        }
    };

    private OnPreferenceChangeListener windowColorListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The colour picker reports the colour as a boxed Integer, which is unboxed here.
            int color = (int) newValue;
            options.setBgrColor(color);
            options.setChanged(true);
            if (!updatingPrefs)
                colorAutoSet = false;
            return true;
        }
    };

    private OnPreferenceChangeListener textColorListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            int color = (int) newValue;
            options.setTextColor(color);
            options.setChanged(true);
            // Picking a text colour also clears colorAutoSet, so style changes stop resetting the
            // background colour as well.
            if (!updatingPrefs)
                colorAutoSet = false;
            return true;
        }
    };


    private OnPreferenceClickListener heightClickListener = new OnPreferenceClickListener() {

        // Fields for the dialog opened most recently; the OK handler and the seek listener read
        // them.
        private SeekBar seekBar;
        private TextView heightText;

        @SuppressLint("InflateParams")
        @Override
        public boolean onPreferenceClick(Preference preference) {

            final Context context = getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.incall_simple_seekbar, null);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            int curHeight = options.getWindowsHeight();
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // The seek bar range is 0 to the screen height in pixels, and the stored height is
            // clamped to it. A stored 2500 on a 1920-pixel screen shows 1920, and OK then saves
            // 1920.
            int curProg = Math.min(curHeight, metrics.heightPixels);
            seekBar.setMax(metrics.heightPixels);
            seekBar.setProgress(curProg);

            heightText = (TextView) view.findViewById(android.R.id.title);
            heightText.setText(context.getString(R.string.pref_incall_window_height_frm, curProg));

            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the thumb live; the height is saved only when OK is
                    // pressed.
                    heightText.setText(context.getString(R.string.pref_incall_window_height_frm, progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle(R.string.pref_incall_window_height_title);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The saved height is the raw seek bar progress, a pixel count.
                    options.setWindowsHeight(seekBar.getProgress());
                    options.setChanged(true);
                }
            });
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
        loadPrefs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML is loaded here so that the findPreference calls in loadPrefs, which runs from
        // onActivityCreated, find their preferences.
        addPreferencesFromResource(R.xml.pref_options_style);

    }

}
