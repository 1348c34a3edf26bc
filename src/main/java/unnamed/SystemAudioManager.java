/*
 * Implements the app's audio interface with the platform AudioManager and RingtoneManager. The
 * app's stored default ringtone in AppPreferences is what getDefaultRingtone plays and what reset
 * writes back as the system ringtone.
 */
package unnamed;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.mitarex.avesha.vcicore.callhandler.AudioManager;

/**
 * Maps the AudioManager interface onto platform streams. setMusicVolume, getMusicVolume and
 * getMaxMusicVolume act on STREAM_MUSIC, while setRingVolume and getRingVolume act on STREAM_RING.
 */
public final class SystemAudioManager implements AudioManager {
    private final Context context;
    private final android.media.AudioManager audioManager;

    SystemAudioManager(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Nullable
    @Override
    public Ringtone getRingtone(@NonNull String uri) {
        return RingtoneManager.getRingtone(context, Uri.parse(uri));
    }

    @Nullable
    @Override
    public Uri getRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }

    @Override
    public void setRingVolume(int volume) {
        // Flags of 0 change the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(android.media.AudioManager.STREAM_RING, volume, 0);
    }

    @Override
    public void setRingtoneUri(Uri ringtoneUri) {
        // Without permission to write system settings the call does nothing, and the caller is not
        // told.
        if (PermissionHelper.canWriteSettings(context)) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        }
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    @Nullable
    @Override
    public Ringtone getDefaultRingtone() {
        // Reads the app's stored URI, not the system default; an empty or missing value gives
        // null, and callers then play nothing.
        String defaultRingtone = AppPreferences.getDefaultRingtone(context);
        if (!TextUtils.isEmpty(defaultRingtone)) {
            return this.getRingtone(defaultRingtone);
        }
        return null;
    }

    @Override
    public void setMusicVolume(int volume) {
        audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public void reset() {
        String ringtone = AppPreferences.getDefaultRingtone(context);
        // An empty stored value leaves the system ringtone as it is.
        if (!TextUtils.isEmpty(ringtone)) {
            this.setRingtoneUri(Uri.parse(ringtone));
        }
    }

    @Override
    public int getRingVolume() {
        return audioManager.getStreamVolume(android.media.AudioManager.STREAM_RING);
    }

    @Override
    public int getMusicVolume() {
        return audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxMusicVolume() {
        return audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
    }

    @Override
    public RingerMode getRingerModeValue() {
        switch (audioManager.getRingerMode()) {
            case android.media.AudioManager.RINGER_MODE_SILENT:
                return RingerMode.Silent;
            case android.media.AudioManager.RINGER_MODE_VIBRATE:
                return RingerMode.Vibrate;
            case android.media.AudioManager.RINGER_MODE_NORMAL:
                return RingerMode.Normal;
            default:
                // A ringer mode outside the three platform constants throws.
                throw new IllegalArgumentException("Unsupported ringer mode");
        }
    }
}
