/*
 * Plays the caller's video on a looping player during an in-call screen. build stores the
 * CallerInfo and wires up the listeners. Once the player is prepared, it seeks to the caller's
 * start position, sets the volume and plays; on completion it seeks back and plays again. Playback
 * errors other than the ignored pairs are broadcast through HandlerBroadcaster. The listeners read
 * callerInfo, so build must run before the player prepares.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.ui.InCallView;

public class InCallVideoPresenter implements InCallView {

    private static final String TAG = "cmo";
    private CallerInfo callerInfo;

    private final VideoPlayerControl player;

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            boolean showIncallView = false;
            // The unknown-error-with-IO-extra pair and the -38/0 pair are ignored; every other
            // what/extra pair is broadcast.
            if(!(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO)) {
                if(what == -38 && extra == 0) {
                    // this error pair is ignored
                } else {
                    showIncallView = true;
                }
            }

            if(showIncallView) {
                HandlerBroadcaster.getInstance().broadcast(-100);
            }

            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setOnSeekCompleteListener(seekListener);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // start is called again when the seek completes, through the seek listener set just
            // above.
            seekToStartPosition(mediaPlayer);
            final float volume = callerInfo.getVideoSoundVolume();
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            seekToStartPosition(mediaPlayer);
            mediaPlayer.start();
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.start();
        }
    };

    public InCallVideoPresenter(VideoPlayerControl player) {
        this.player = player;
    }

    private void seekToStartPosition(MediaPlayer mediaPlayer) {
        final int position = callerInfo.getVideoStartPos();
        // Falls back to 0 when the start position is at or past the end; for example, with a
        // duration of 5000 ms, position 7000 seeks to 0 and position 2000 seeks to 2000.
        mediaPlayer.seekTo(mediaPlayer.getDuration() <= position ? 0 : position);
    }

    @Override
    public void build(CallerInfo callerInfo) {
        this.callerInfo = callerInfo;
        this.player.setKeepScreenOn(true);
        this.player.setOnCompletionListener(completionListener);
        this.player.setOnPreparedListener(preparedListener);
        this.player.setOnErrorListener(errorListener);
        final Uri source = this.callerInfo.getVideoUri();
        // Without a URI no source is given to the player by this call, so nothing is prepared from
        // it.
        if(source != null) {
            this.player.setVideoURI(source);
        }
    }
}
