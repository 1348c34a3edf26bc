/*
 * Shows the Style tab for the in-call window of the contact that OptionsActivity loaded: five
 * checkboxes, the window style, background colour, window height and answer controls. Each
 * preference is initialised from the shared VOptions and wired to a listener constructed with this
 * fragment. Choosing a style enables or disables the other in-call preferences according to what
 * that style does not support. Static helpers give outside code the options and a computed window
 * height, and refresh the style and answer-control titles.
 */
package org.mitarex.avesha.vcicore;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.mitarex.avesha.vcicore.base.BaseOptionsFragment;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.videocallid.R;

import unnamed.AnswerClickListener;
import unnamed.CheckChangeListener;
import unnamed.ColorChangeListener;
import unnamed.HeightClickListener;
import unnamed.StyleClickListener;

public class OptionsStyleFragment extends BaseOptionsFragment {

    /**
     * Every in-call preference a window style may switch off. "incall-style" is not listed, so
     * updateDisabledOptions never disables the style picker itself.
     */
    public static final List<String> incallKeys;

    /**
     * The subset of incallKeys that are checkboxes; each gets checkChangeListener and an initial
     * checked state.
     */
    private static final String[] checkboxKeys = {"incall-show-contact-photo", "incall-show-contact-name", "incall-show-contact-phone",
                                                  "incall-hide-status-bar", "incall-hide-navigation-bar"};

    static {
        List<String> keys = new ArrayList<>();
        keys.add("incall-show-contact-photo");
        keys.add("incall-show-contact-name");
        keys.add("incall-show-contact-phone");
        keys.add("incall-window-height");
        keys.add("incall-answer-controls");
        keys.add("incall-window-bgr-color");
        keys.add("incall-hide-status-bar");
        keys.add("incall-hide-navigation-bar");
        // The list is public, so it is wrapped unmodifiable to keep callers from changing it.
        incallKeys = Collections.unmodifiableList(keys);
    }

    private static final String TAG = OptionsStyleFragment.class.getSimpleName();

    private Preference stylePref, answerControlPref;
    private VOptions options;
    private Preference.OnPreferenceClickListener styleClickListener = new StyleClickListener(this);
    private Preference.OnPreferenceClickListener answerClickListener = new AnswerClickListener(this);
    private Preference.OnPreferenceChangeListener checkChangeListener = new CheckChangeListener(this);
    private Preference.OnPreferenceChangeListener colorChangeListener = new ColorChangeListener(this);
    private Preference.OnPreferenceClickListener heightClickListener = new HeightClickListener(this);

    public static OptionsStyleFragment newInstance() {
        return new OptionsStyleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_options_style);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity parent = getActivity();
        if (!(parent instanceof OptionsActivity))
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");

        // This is the same VOptions instance that the activity's contact holds and that
        // saveContact writes back.
        options = ((OptionsActivity) parent).contact.getOptions();

        for (String key : checkboxKeys) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
            if (checkBoxPreference == null) continue;
            checkBoxPreference.setOnPreferenceChangeListener(checkChangeListener);
            key = checkBoxPreference.getKey();
            if ("incall-show-contact-photo".equals(key))
                checkBoxPreference.setChecked(options.isShowPhoto());
            else if ("incall-show-contact-name".equals(key))
                checkBoxPreference.setChecked(options.isShowContact());
            else if ("incall-show-contact-phone".equals(key))
                checkBoxPreference.setChecked(options.isShowNumber());
            else if ("incall-hide-status-bar".equals(key))
                checkBoxPreference.setChecked(options.isHideSystemBar());
            else if ("incall-hide-navigation-bar".equals(key))
                checkBoxPreference.setChecked(options.isHideNavigationBar());
        }

        stylePref = findPreference("incall-style");
        stylePref.setOnPreferenceClickListener(styleClickListener);
        // Sets the title and also applies the stored style's enable and disable rules on first
        // display.
        updateStyleTitle(options.getInCallStyle());

        ColorPickerPreference colorPickerPreference = (ColorPickerPreference) findPreference("incall-window-bgr-color");
        colorPickerPreference.setOnPreferenceChangeListener(colorChangeListener);
        // Shows the stored background colour in the picker.
        colorPickerPreference.onColorChanged(options.getBgrColor());

        findPreference("incall-window-height").setOnPreferenceClickListener(heightClickListener);

        answerControlPref = findPreference("incall-answer-controls");
        answerControlPref.setOnPreferenceClickListener(answerClickListener);
        updateAnswerControlTitle(options.getAnswerControl());

        ListView listView = getListView();
        FragmentActivity activity = getActivity();
        if (!(activity instanceof OptionsActivity))
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");
        listView.setOnTouchListener(((OptionsActivity) activity).scrollHider);
    }

    private void updateStyleTitle(InCallWindowStyle inCallWindowStyle) {
        // The style's description fills the placeholder in the title string, then the dependent
        // preferences are re-evaluated.
        stylePref.setTitle(getString(R.string.pref_style_incall_title, inCallWindowStyle.getDescription()));
        updateDisabledOptions(inCallWindowStyle);
    }

    private void updateAnswerControlTitle(AnswerControl control) {
        // Produces "<title>: <description>" using the default locale.
        answerControlPref.setTitle(String.format(Locale.getDefault(), "%s: %s", getString(R.string.pref_incall_answer_controls_title),
                control.getDescription()));
    }

    /**
     * Each listed key is enabled unless the style's not-supported set names it, so switching to a
     * style that supports more options re-enables them. Keys not found on this screen are skipped.
     */
    private void updateDisabledOptions(InCallWindowStyle inCallWindowStyle) {
        InCallWindowStyle.OptionSet notSupported = inCallWindowStyle.getNotSupportedOptions();
        for (String key : incallKeys) {
            Preference p = findPreference(key);
            if (p != null) p.setEnabled(!notSupported.containsPrefName(key));
        }
    }

    /**
     * Sums four dimensions with the phone padding counted twice. For example, with a 200 px
     * default, an 80 px card, 16 px text and 8 px padding the result is 200 + 80 + 16 + 16 = 312.
     * The fragment must be attached, because getActivity() supplies all but the default.
     */
    public static int getWindowHeight(OptionsStyleFragment fragment) {
        // Default window height plus the contact card and the phone line with its padding.
        Resources resources = fragment.getActivity().getResources();
        return App.getInstance().getResources().getDimensionPixelSize(R.dimen.incall_window_height_def) +
               resources.getDimensionPixelSize(R.dimen.incall_lolliop_contact_card_height) +
               resources.getDimensionPixelSize(R.dimen.incall_base_contact_phone_text_size) +
               (resources.getDimensionPixelSize(R.dimen.incall_base_contact_phone_padding) * 2);
    }

    public static VOptions getOptions(OptionsStyleFragment fragment) {
        return fragment.options;
    }


    /**
     * Changes only the displayed title; nothing is written to options here.
     */
    public static void setAnswerControl(OptionsStyleFragment fragment, AnswerControl control) {
        fragment.updateAnswerControlTitle(control);
    }

    /**
     * Refreshes the title and the enabled states; it does not store the style in options.
     */
    public static void setInCallStyle(OptionsStyleFragment fragment, InCallWindowStyle style){
        fragment.updateStyleTitle(style);
    }

}
