/*
 * Saves, mutes and restores the device audio setup around ringing. It keeps both a snapshot and a
 * progress flag in a multi-process SharedPreferences file so every process reads one state. The
 * intended order is saveAudioState, then muteRinger, then restoreAudioState. Saving is skipped
 * while the flag is Mute, muting is dropped once the flag is Restored, and restoring applies the
 * snapshot only if it is under five minutes old. A static Ringtone lets playRingtone and
 * stopRingtone share the ringtone in play, and the remaining methods are thin wrappers over
 * AudioManager volume, mute and speaker calls.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

public final class AudioHelper {

	/** Name of the shared prefs file. */
	private final static String PREFS_NAME = AudioHelper.class.getSimpleName();
	
	/**
	 * Holds the ordinal of an AudioState; when the key is absent it reads as 0, which is None.
	 */
	private final static String AUDIO_STATE_KEY = "audio-state";
	
	/** Store bluetooth A2DP state. */
	private final static String BLUETOOTH_A2DP_KEY = "bluetooth-a2dp";
	
	/** Store bluetooth SCO state. */
	private final static String BLUETOOTH_SCO_KEY = "bluetooth-sco";
	
	/** Store speakerphone state. */
	private final static String SPEAKER_ON_KEY = "speaker-on";
	
	/** Store microphone mute state. */
	private final static String MICROPHONE_MUTE_KEY = "microphone-mute";
	
	/** Store ringer volume value. */
	private final static String RINGER_VOLUME_KEY = "ringer-volume";
	
	/** Store music volume value. */
	private final static String MUSIC_VOLUME_KEY = "music-volume";

	/** Store saving time. */
	private final static String SAVE_TIME_KEY = "save-time";
	
	/** Store ringer mode. */
	private final static String RINGER_MODE_KEY = "ringer-mode";
	
	/** Timeout in milliseconds of saved audio state. */
	private final static int TIMEOUT = 1*60*1000 * 5; // ms * sec * min
	
	/**
	 * Stored by ordinal, so reordering or inserting constants changes the meaning of values
	 * already saved on the device.
	 */
	enum AudioState {
		None, Saved, Mute, Restored
	};
	
	/**
	 * The ringtone started by playRingtone, or null when none is playing; it is static so separate
	 * calls share it.
	 */
	private static Ringtone ringtone;
	
	public static void saveAudioState(Context context) {
		// Don't save state if already in mute state.
		int savedAudioState = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).getInt(AUDIO_STATE_KEY, 0);
		// A Mute flag means muteRinger already silenced the ringer, so saving now would overwrite
		// the real settings with the muted ones.
		if (AudioState.values()[savedAudioState] != AudioState.Mute) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			// Store current audio state before ringer to mute. 
			SharedPreferences.Editor editor = 
				context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).edit();
			// The save time marks the snapshot as valid: restoreAudioState treats 0 as no snapshot
			// and otherwise checks its age.
			editor.putLong(SAVE_TIME_KEY, System.currentTimeMillis());
			editor.putInt(RINGER_MODE_KEY, audioManager.getRingerMode());
			editor.putInt(RINGER_VOLUME_KEY, audioManager.getStreamVolume(AudioManager.STREAM_RING));
			editor.putInt(MUSIC_VOLUME_KEY, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			editor.putBoolean(BLUETOOTH_A2DP_KEY, audioManager.isBluetoothA2dpOn());
			editor.putBoolean(BLUETOOTH_SCO_KEY, audioManager.isBluetoothScoOn());
			editor.putBoolean(SPEAKER_ON_KEY, audioManager.isSpeakerphoneOn());
			editor.putBoolean(MICROPHONE_MUTE_KEY, audioManager.isMicrophoneMute());
			editor.commit();
	
			// Set audio state to saved. It's require to restore saved state by state change.
			editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).edit();
			editor.putInt(AUDIO_STATE_KEY, AudioState.Saved.ordinal());
			editor.commit();
		}
	}
	
	public static void restoreAudioState(Context context) {
		// Restore saved audio state if it's not outdated.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences audioSharedPrefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		
		long saveTime = audioSharedPrefs.getLong(SAVE_TIME_KEY, 0);
		// Applies only if a snapshot exists and is younger than TIMEOUT, which is 300000 ms. A
		// snapshot saved 4 minutes ago gives 240000 < 300000 and is restored; one saved 6 minutes
		// ago is skipped.
		if (saveTime > 0 && System.currentTimeMillis() - saveTime < TIMEOUT) {
			
			// Restore bluetooth state.
			boolean value = audioSharedPrefs.getBoolean(BLUETOOTH_A2DP_KEY, false);
			// Each setting is written only when it differs from the current value.
			if (value != audioManager.isBluetoothA2dpOn())
				audioManager.setBluetoothA2dpOn(value);
	
			value = audioSharedPrefs.getBoolean(BLUETOOTH_SCO_KEY, false);
			if (value != audioManager.isBluetoothScoOn())
				audioManager.setBluetoothScoOn(value);
	
			value = audioSharedPrefs.getBoolean(SPEAKER_ON_KEY, false);
			if (value != audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(value);
			
			value = audioSharedPrefs.getBoolean(MICROPHONE_MUTE_KEY, false);
			if (value != audioManager.isMicrophoneMute())
				audioManager.setMicrophoneMute(value);
			
			// Restore ringer volume and music.
			int intValue = audioSharedPrefs.getInt(RINGER_VOLUME_KEY, 0);
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != intValue)
				audioManager.setStreamVolume(AudioManager.STREAM_RING, intValue, 0);
	
			intValue = audioSharedPrefs.getInt(MUSIC_VOLUME_KEY, 0);
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != intValue)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, intValue, 0);
			
			// Ringer mode is restored last, after the stream volumes; a missing key defaults to
			// normal mode.
			intValue = audioSharedPrefs.getInt(RINGER_MODE_KEY, AudioManager.RINGER_MODE_NORMAL);
			if (audioManager.getRingerMode() != intValue)
				audioManager.setRingerMode(intValue);

			// Reset saved state.
			SharedPreferences.Editor editor = audioSharedPrefs.edit();
			// Zeroing the save time makes a second restore a no-op until the next save.
			editor.putLong(SAVE_TIME_KEY, 0);
			editor.commit();
		}
		
		// The flag becomes Restored even when the snapshot was missing or outdated, so any later
		// muteRinger call returns early.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).edit();
		editor.putInt(AUDIO_STATE_KEY, AudioState.Restored.ordinal());
		editor.commit();
	}
	
	public static void muteRinger(Context context) {
		int savedAudioState = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).getInt(AUDIO_STATE_KEY, 0);
		// Restored means restoreAudioState already ran, so a late mute request is ignored; every
		// other flag, including None, proceeds.
		if (AudioState.values()[savedAudioState] == AudioState.Restored)
			// State has been restored. Drops a call to mute.
			return;
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A setting value of 1 selects vibrate mode; any other value, or a missing setting,
		// selects silent mode.
		int vibrateSetting = Settings.System.getInt(context.getContentResolver(),
				Settings.System.VIBRATE_WHEN_RINGING, 0) == 1 ? 1 : 0;
		boolean hasMuted = false;

		// Switch to vibrate or silent mode depending on the vibrate setting.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			hasMuted = true;
			audioManager.setRingerMode(vibrateSetting == 0 ? AudioManager.RINGER_MODE_SILENT
					: AudioManager.RINGER_MODE_VIBRATE);
		}

		if (hasMuted) {
			SharedPreferences.Editor editor = 
				context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).edit();
			editor.putInt(AUDIO_STATE_KEY, AudioState.Mute.ordinal());
			editor.commit();
		}
	}

	public static void raiseMusicVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Music is raised to the stream maximum only when the ringer is in normal mode.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
					((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
		}
	}

	public static void playRingtone(Context context) {
		// Stopping the previous ringtone first keeps at most one held in the static field.
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}

		Uri RingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// With no default ringtone URI the field stays null and nothing plays.
		if (RingtoneUri != null)
			ringtone = RingtoneManager.getRingtone(context, RingtoneUri);
		else
			ringtone = null;

		if (ringtone != null)
			ringtone.play();
	}

	public static void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}
	
	public static boolean isSilentMode(Context context) {
		int savedAudioState = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).getInt(AUDIO_STATE_KEY, 0);
		// While muted, the live ringer settings are the muted ones, so the answer comes from the
		// saved pre-mute ring volume: 0 means the ringer was already silent before muting.
		if (AudioState.values()[savedAudioState] == AudioState.Mute) {
			return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).getInt(RINGER_VOLUME_KEY, 0) == 0;
		} 
		// Otherwise any ringer mode other than normal, silent or vibrate, counts as silent.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}
	
	/**
	 * Flags 0 set the volume without showing the volume panel or playing a sound, as in the other
	 * volume setters here.
	 */
	public static void setMusicVolume(Context context, int volume) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
				AudioManager.STREAM_MUSIC, volume, 0);
	}
	
	public static void setRingerVolume(Context context, int volume) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
				AudioManager.STREAM_RING, volume, 0);
	}
	
	public static int getRingerVolume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
	}
	
	public static int getMusicVolume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static void setMicrophoneMuted(Context context, boolean isMuted) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(isMuted);
	}
	
	public static void setSpeakerOn(Context context, boolean isOn) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(isOn);
	}
}
