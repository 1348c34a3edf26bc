/*
 * Plays the app's ringtone and adjusts stream volumes during an incoming call, passing every audio
 * call through the injected AudioManager. showCallerInfo starts the ringtone and may raise the
 * music volume, setMuted saves and zeroes the ring and music volumes, and stopRinging undoes all
 * three. Two separate saved-volume records are kept: the volumesSaved trio for muting and
 * savedVolume for the raise. A broadcast receiver registered in the constructor calls
 * checkPhoneState, which stops the ringtone once the phone is no longer ringing, and finalize
 * unregisters that receiver.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.mitarex.avesha.vcicore.callhandler.AudioManager;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.callhandler.CallerSpeaker;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallTalkActionListener;

public final class CallRingtoneHandler implements BroadcastRegistrar.Listener, InCallController {
    static private final String TAG = "cjl";

    private final Context context;
    private final BroadcastRegistrar receiver;
    private final AudioManager audioManager;

    /**
     * Created lazily by startRingtone and set back to null by stopRingtone after stopping, so the
     * next start fetches a fresh ringtone.
     */
    private Ringtone ringtone;

    /**
     * Guards muteVolumes and restoreVolumes, so a second mute cannot overwrite the saved levels
     * with zeros, and a restore with no earlier mute does nothing.
     */
    private boolean volumesSaved;
    private int savedRingVolume;
    private int savedMusicVolume;
    private int savedVolume = -1;

    CallRingtoneHandler(@NonNull Context context, @NonNull AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;

        // Registered at once, so every handler that is built listens for the check broadcast until
        // finalize unregisters it.
        this.receiver = new BroadcastRegistrar.Builder(context)
                .addAction("org.mitarex.avesha.vcicore.ACTION_CHECK_PHONE_STATE_RINGTONE_MODE")
                .setListener(this)
                .build();
        this.receiver.register();
    }

    /**
     * Synchronized with stopRingtone so the shared field is not changed by both at once;
     * getDefaultRingtone may return null, and then nothing plays, while the isPlaying check stops
     * a ringing tone from being restarted.
     */
    private synchronized void startRingtone() {
        if (ringtone == null) {
            ringtone = this.getDefaultRingtone();
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    /**
     * Only a playing ringtone is stopped and cleared; one that exists but is not playing is kept
     * and reused by the next start.
     */
    private synchronized void stopRingtone() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * Keeps the music volume in savedVolume, then sets it to the maximum. A savedVolume of -1
     * means nothing is saved.
     */
    private void raiseCallVolume() {
        savedVolume = audioManager.getMusicVolume();
        int maxVolume = audioManager.getMaxMusicVolume();
        audioManager.setMusicVolume(maxVolume);
    }

    private void restoreCallVolume() {
        if (savedVolume == -1) {
            return;
        }
        audioManager.setMusicVolume(savedVolume);
        savedVolume = -1;
    }

    private void restoreVolumes() {
        if (volumesSaved) {
            audioManager.setRingVolume(savedRingVolume);
            audioManager.setMusicVolume(savedMusicVolume);
            volumesSaved = false;
        }
    }

    /**
     * Example: ring 5 and music 8 are saved and both streams are set to 0; restoreVolumes later
     * writes 5 and 8 back.
     */
    private void muteVolumes() {
        if (!volumesSaved) {
            savedRingVolume = audioManager.getRingVolume();
            savedMusicVolume = audioManager.getMusicVolume();
            audioManager.setRingVolume(0);
            audioManager.setMusicVolume(0);
            volumesSaved = true;
        }
    }

    /**
     * Copies the current system ringtone URI into preferences only when none is stored yet, so the
     * first value seen is kept and later calls never replace it; reset and
     * setSystemRingtoneSilenced depend on this stored value.
     */
    private void storeDefaultRingtone() {
        Uri ringtoneUri = audioManager.getRingtoneUri();
        if (ringtoneUri != null && TextUtils.isEmpty(AppPreferences.getDefaultRingtone(context))) {
            AppPreferences.createInstance().setDefaultRingtone(ringtoneUri.toString());
        }
    }

    @Nullable
    @Override
    public Ringtone getRingtone(@NonNull String uri) {
        return audioManager.getRingtone(uri);
    }

    //region Overrides
    @Override
    public void release() {
        // Only records the default ringtone; the broadcast receiver stays registered until
        // finalize.
        this.storeDefaultRingtone();
    }

    @Override
    public void onReceive(String action, Intent intent) {
        // Any other action is ignored.
        if ("org.mitarex.avesha.vcicore.ACTION_CHECK_PHONE_STATE_RINGTONE_MODE".equals(action)) {
            checkPhoneState();
        }
    }

    @Override
    public void showCallerInfo(@NonNull CallerInfo callerInfo) {
        // In Silent or Vibrate mode neither the ringtone nor the volume changes.
        if (audioManager.getRingerModeValue() == AudioManager.RingerMode.Normal) {
            VOptions options = callerInfo.getContact().getOptions();
            if (!options.isMuteDefaultRingtone()) {
                startRingtone();
            }
            // Exact float comparison: only a stored value of exactly 1.0 raises the music stream
            // to its maximum.
            boolean raiseVolume = options.getVideoSoundVolume() == 1.0f;
            if (raiseVolume) {
                raiseCallVolume();
            }
        }
    }

    @Override
    public void lowerVolumeForSpeech(@NonNull CallerSpeaker.Utterance utterance) {
        // Only for flush utterances. The current level is kept in utterance.savedVolume and lowered
        // to two thirds, e.g. 15 / 1.5 = 10. A level of 0 is left alone. restoreVolumeAfterSpeech
        // writes savedVolume back.
        if (utterance.flush) {
            utterance.savedVolume = audioManager.getMusicVolume();
            if (utterance.savedVolume > 0) {
                int volume = (int) (utterance.savedVolume / 1.5f);
                audioManager.setMusicVolume(volume);
            }
        }
    }

    @Override
    public void handleAction(InCallTalkActionListener.Action action, boolean enable) {
        switch (action) {
            case Microphone:
                audioManager.setMicrophoneMute(enable);
                break;
            case Speaker:
                audioManager.setSpeakerphoneOn(enable); // change to speakerphone mode
                break;
            default:
                // Only Microphone and Speaker are handled; any other action throws.
                throw new IllegalArgumentException("Unknown action " + action);
        }
    }

    @Nullable
    @Override
    public Ringtone getDefaultRingtone() {
        return audioManager.getDefaultRingtone();
    }

    @Override
    public void setRingtone(@Nullable String ringtone) {
        // A null or empty value calls reset, which writes the stored default ringtone back as the
        // system ringtone.
        if (TextUtils.isEmpty(ringtone)) {
            audioManager.reset();
        } else {
            audioManager.setRingtoneUri(null);
        }
    }

    @Override
    public void setSystemRingtoneSilenced(boolean silenced) {
        if (silenced) {
            // The system ringtone is cleared only when a default is stored, so reset can put it
            // back later; with none stored, silencing does nothing.
            if (!TextUtils.isEmpty(AppPreferences.getDefaultRingtone(context))) {
                audioManager.setRingtoneUri(null);
            }
        } else {
            audioManager.reset();
        }
    }

    @Override
    public void restoreVolumeAfterSpeech(@NonNull CallerSpeaker.Utterance utterance) {
        // Only flush utterances had savedVolume written by lowerVolumeForSpeech, so other
        // utterances leave the volume untouched; a saved level of 0 is written back as 0.
        if (utterance.flush) {
            audioManager.setMusicVolume(utterance.savedVolume); // set audio as was before speaking
        }
    }

    @Override
    public void setMuted(boolean mute) {
        if (mute) {
            this.muteVolumes();
        } else {
            this.restoreVolumes();
        }
    }

    /**
     * The order sets the final music level: with music at 8, a raise saves 8 and sets 15, and a
     * mute saves 15 and sets 0; restoreVolumes then writes 15 and restoreCallVolume writes 8,
     * leaving the level it had before the raise.
     */
    @Override
    public void stopRinging() {
        this.stopRingtone();
        this.restoreVolumes();
        this.restoreCallVolume();
    }

    @Override
    public void resumeRinging() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing resumes only while the platform still reports ringing and the ringer mode is
        // Normal; muted volumes are restored first so the ringtone can be heard.
        if (tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_RINGING
                && audioManager.getRingerModeValue() == AudioManager.RingerMode.Normal) {
            this.restoreVolumes();
            this.startRingtone();
        }
    }

    @Override
    public boolean isRingerSilentOrVibrate() {
        // True for any ringer mode other than Normal.
        return audioManager.getRingerModeValue() != AudioManager.RingerMode.Normal;
    }
    //endregion

    public void checkPhoneState() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return;
        }
        // Stops playback in any call state other than ringing; the volumes are not restored here.
        if (manager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
            this.stopRingtone();
        }
    }

    @SuppressWarnings({"deprecation", "ObjectFinalize"})
    @Override
    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize run even if unregister throws.
            this.receiver.unregister();
        } finally {
            super.finalize();
        }
    }
}
