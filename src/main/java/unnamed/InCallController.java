/*
 * Declares call-screen operations: showing caller info, handling in-call actions, controlling and
 * silencing ringing, choosing ringtones, muting, and lowering volume while a caller utterance is
 * spoken. Only the contract is defined here.
 */
package unnamed;

import android.media.Ringtone;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.callhandler.CallerSpeaker;
import org.mitarex.avesha.vcicore.ui.InCallTalkActionListener;

public interface InCallController {
    void release();

    void showCallerInfo(@NonNull CallerInfo callerInfo);

    void lowerVolumeForSpeech(@NonNull CallerSpeaker.Utterance utterance);

    void handleAction(InCallTalkActionListener.Action action, boolean active);

    void setSystemRingtoneSilenced(boolean silenced);

    /**
     * Both ringtone getters may return null, so callers must check the result before using it.
     */
    @Nullable
    Ringtone getDefaultRingtone();

    void setRingtone(@Nullable String url);

    @Nullable
    Ringtone getRingtone(@NonNull String url);

    /**
     * Takes an utterance previously passed to lowerVolumeForSpeech.
     */
    void restoreVolumeAfterSpeech(@NonNull CallerSpeaker.Utterance utterance);

    void setMuted(boolean isMuted);

    void stopRinging();

    void resumeRinging();

    boolean isRingerSilentOrVibrate();
}
