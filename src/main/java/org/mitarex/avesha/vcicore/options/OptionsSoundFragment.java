/*
 * Sound options page for one contact. It picks one of two preference XML resources, depending on
 * whether the contact is the user's own, and attaches a dialog to the video volume preference.
 * Tapping that preference opens a 0 to 100 seek bar that shows the stored volume fraction. OK
 * writes the fraction back and marks the options changed; cancel or a touch outside leaves the
 * options untouched.
 */
package org.mitarex.avesha.vcicore.options;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import org.mitarex.avesha.videocallid.R;

public class OptionsSoundFragment extends BaseSoundOptionsFragment {

    public static OptionsSoundFragment initPreferences() {

        return new OptionsSoundFragment();
    }

   /**
    * Volume is stored as a float fraction and shown as a whole percent: 0.75 becomes progress 75,
    * and progress 40 is saved as 0.4. The cast truncates, so 0.756 shows as 75.
    */
   private Preference.OnPreferenceClickListener volumeClickListener = new Preference.OnPreferenceClickListener() {

      // Kept in a field so the OK handler reads the seek bar of the dialog that was opened last.
      private SeekBar seekBar;

      @SuppressLint("InflateParams")
      @Override
      public boolean onPreferenceClick(Preference preference) {

         FragmentActivity activity = getActivity();
         LayoutInflater inflater = LayoutInflater.from(activity);
         // Inflated with no parent because the view goes into the dialog; the lint warning for
         // that is suppressed above.
         View view = inflater.inflate(R.layout.video_volume_seekbar, null);
         seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
         seekBar.setMax(100);
         seekBar.setProgress((int) (options.getVideoSoundVolume() * 100));

         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setView(view);
         builder.setTitle(R.string.pref_ringtone_video_volume_title);
         builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

               options.setVideoSoundVolume(seekBar.getProgress() / 100f);
               options.setChanged(true);
            }
         });
         builder.setNegativeButton(android.R.string.cancel, null);
         AlertDialog dialog = builder.create();
         dialog.setCanceledOnTouchOutside(true);
         dialog.show();
         // Returning true reports the click as handled to the preference framework.
         return true;
      }
   };

    private void bindVolumePref() {

        // Both XML resources chosen in getPreferencesResId must define this key, because the
        // result is used without a null check.
        Preference pref = findPreference("ringtone-video-volume");
        pref.setOnPreferenceClickListener(volumeClickListener);

    }

   @Override
    protected int getPreferencesResId() {

       // The user's own contact gets the new-contact template; every other contact gets the
       // regular sound preferences.
       return getOptionsActivity().isSelfContact() ? R.xml.pref_options_sound_new_contact_tmpl : R.xml.pref_options_sound;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindVolumePref();
    }
}
