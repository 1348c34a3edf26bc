/*
 * Sound options page. Three checkbox preferences are mapped by key onto the host contact's options
 * object, and a speak-text preference is handed the contact itself. Preferences load from
 * getPreferencesResId in onCreate and are bound in onActivityCreated. Each checkbox change writes
 * the matching options field and sets the changed flag that OptionsActivity.saveChanges checks.
 * The list hides the soft keyboard when a focused row is recycled or another pager page is
 * selected, and it forwards touches to the activity's floating-button handler.
 */
package org.mitarex.avesha.vcicore.options;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.PreferenceSpeakEditText;
import org.mitarex.avesha.videocallid.R;

import unnamed.KeyboardUtils;

@SuppressLint("ClickableViewAccessibility")
public class BaseSoundOptionsFragment extends BaseOptionsFragment {

    /**
     * Each key here is matched by name both in the change listener and in initPreferences, so a
     * new checkbox needs all three places updated.
     */
    private static final String[] PREF_KEYS = new String[]{"ringtone-mute-default", "speak-name", "ringtone-mute-video"};

    protected VOptions options;
    private PreferenceSpeakEditText speakText;

    /**
     * Read in onCreate, so an override picks a different preference XML while reusing all the
     * binding below.
     */
    protected int getPreferencesResId() {
        return R.xml.pref_options_speak_sound;
    }

    public static BaseSoundOptionsFragment newInstance() {
        return new BaseSoundOptionsFragment();
    }

    /**
     * Does nothing until initPreferences has found the speak-text preference.
     */
    void hideKeyboard() {
        if (speakText != null) {
            speakText.hideSoftKeyboard();
        }
    }

    private Preference.OnPreferenceChangeListener preferenceChangeListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Safe to cast because the listener is attached only to CheckBoxPreferences.
                    // Returning true lets the checkbox keep its new state, and the changed flag is
                    // set even for an unmatched key.
                    boolean isChecked = (boolean) newValue;
                    String key = preference.getKey();
                    if ("ringtone-mute-default".equals(key)) {
                        options.setMuteDefaultRingtone(isChecked);
                    } else if ("speak-name".equals(key)) {
                        options.setSpeak(isChecked);
                    } else if ("ringtone-mute-video".equals(key)) {
                        options.setMuteVideoRingtone(isChecked);
                    }
                    options.setChanged(true);
                    return true;
                }
            };

    private void initPreferences() {
        VContact contact = getOptionsActivity().getContact();
        options = contact.getOptions();

        // Keys absent from the loaded XML return null and are skipped, so a subclass layout may
        // omit any of them.
        for (String prefKey : PREF_KEYS) {
            CheckBoxPreference checkBox = (CheckBoxPreference) findPreference(prefKey);
            if (checkBox != null) {
                checkBox.setOnPreferenceChangeListener(preferenceChangeListener);

                boolean isChecked;
                String key = checkBox.getKey();
                if ("ringtone-mute-default".equals(key)) {
                    isChecked = options.isMuteDefaultRingtone();
                } else if ("speak-name".equals(key)) {
                    isChecked = options.isSpeak();
                } else if ("ringtone-mute-video".equals(key)) {
                    isChecked = options.isMuteVideoRingtone();
                } else continue;

                checkBox.setChecked(isChecked);
            }
        }

        speakText = (PreferenceSpeakEditText) findPreference("speak-text");
        if (speakText != null) {
            speakText.setContact(contact);
        }

        ListView listView = getListView();
        // getShowHideOnScroll is null for the self contact, which leaves the list with no touch
        // listener.
        listView.setOnTouchListener(getOptionsActivity().getShowHideOnScroll());
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // A focused row scrolled off screen would otherwise keep focus, and the keyboard
                // for its EditText, after it is recycled.
                if (view.hasFocus()) {
                    view.clearFocus();
                    if (view instanceof EditText) {
                        KeyboardUtils.hideSoftKeyboard(view);
                    }
                }
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Position 1 is the sound tab in OptionsActivity's pager; selecting any other page closes
        // the speak-text keyboard.
        if (position != 1) {
            hideKeyboard();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferencesResId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speakText != null) {
            // Lets the speak-text preference release its own resources along with the fragment.
            speakText.onDestroy();
        }
    }
}
