/*
 * Shows the Sound tab for the contact that OptionsActivity loaded. Three checkboxes are
 * initialised from its VOptions and share one change listener built with this fragment. A
 * speak-text field is tied to the contact, and a volume entry is handled by a click listener.
 * getOptions exposes the same VOptions object to outside code. Touches on the list go to the
 * activity's ShowHideOnScroll, and leaving the tab hides the speak-text keyboard.
 */
package org.mitarex.avesha.vcicore;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.mitarex.avesha.vcicore.base.BaseOptionsFragment;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.PreferenceSpeakEditText;
import org.mitarex.avesha.videocallid.R;

import unnamed.PreferenceChangeListener;
import unnamed.PreferenceClickListener;

public class OptionsSoundFragment extends BaseOptionsFragment {

    /**
     * Only these keys get the change listener and an initial checked state; a key absent from the
     * XML is skipped.
     */
    private static final String[] preferenceKeys = {"ringtone-mute-default", "speak-name", "ringtone-mute-video"};

    private PreferenceSpeakEditText speakText;
    private VOptions options;
    private Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeListener(this);
    private Preference.OnPreferenceClickListener clickListener = new PreferenceClickListener(this);

    public static OptionsSoundFragment newInstance() {
        return new OptionsSoundFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_options_sound);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity parent = getActivity();
        if (!(parent instanceof OptionsActivity))
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");

        // Relies on OptionsActivity.onCreate, which runs first, having loaded contact and its
        // options.
        VContact contact = ((OptionsActivity) parent).contact;
        options = contact.getOptions();

        for (String key : preferenceKeys) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
            if (pref == null) continue;
            pref.setOnPreferenceChangeListener(changeListener);
            key = pref.getKey();
            if ("ringtone-mute-default".equals(key))
                pref.setChecked(options.isMuteDefaultRingtone());
            else if ("speak-name".equals(key))
                pref.setChecked(options.isSpeak());
            else if ("ringtone-mute-video".equals(key))
                pref.setChecked(options.isMuteVideoRingtone());
        }

        speakText = (PreferenceSpeakEditText) findPreference("speak-text");
        speakText.setContact(contact);
        // Speak text can be edited only for contacts whose type is not ContactType.Default.
        speakText.setEnabled(contact.getContactType() != ContactType.Default);

        findPreference("ringtone-video-volume").setOnPreferenceClickListener(clickListener);

        ListView listView = getListView();
        FragmentActivity activity = getActivity();
        if (!(activity instanceof OptionsActivity))
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");
        // Touches on the preference list go to the activity's ShowHideOnScroll, which was built
        // around the floating button.
        listView.setOnTouchListener(((OptionsActivity) activity).scrollHider);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // speakText is still null when onActivityCreated never ran, so the call is guarded.
        if (speakText != null) {
            speakText.onDestroy();
        }
    }

    @Override
    public final void onTabSelected(OptionsActivity.OptionTab tab) {
        super.onTabSelected(tab);
        // Switching to any other tab hides the keyboard opened from the speak-text field.
        if (tab != OptionsActivity.OptionTab.Sound) speakText.hideSoftKeyboard();
    }

    public static VOptions getOptions(OptionsSoundFragment fragment) {
        return fragment.options;
    }

}
