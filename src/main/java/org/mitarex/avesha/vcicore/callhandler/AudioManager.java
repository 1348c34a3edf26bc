/*
 * Abstracts the device audio controls used around calls. It covers the ringer mode, ring and music
 * volumes, ringtone lookup and the stored ringtone URI, speakerphone and microphone mute. The
 * nullable getters may return null when no ringtone or URI is available.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.media.Ringtone;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface AudioManager {
  enum RingerMode {
    Silent, Vibrate, Normal
  }
  
  RingerMode getRingerModeValue();
  
  int getRingVolume();
  
  int getMusicVolume();
  
  int getMaxMusicVolume();
  
  @Nullable
  Ringtone getDefaultRingtone();
  
  @Nullable
  Ringtone getRingtone(@NonNull String s);
  
  @Nullable
  Uri getRingtoneUri();
  
  void setRingtoneUri(Uri uri);
  
  void setSpeakerphoneOn(boolean on);
  
  void setMicrophoneMute(boolean mute);
  
  void setMusicVolume(int volume);
  
  void reset();
  
  void setRingVolume(int volume);
}
