/*
 * Player contract that adds a video source, the three MediaPlayer listeners InCallVideoPresenter
 * sets and a keep-screen-on switch to MediaController's playback controls.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;

public interface VideoPlayerControl extends MediaController.MediaPlayerControl {

    void setVideoURI(Uri uri);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    void setKeepScreenOn(boolean keepScreenOn);
}
