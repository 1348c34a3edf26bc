/*
 * Previews the contact's local video and lets the user choose its start position with a seek bar
 * and play or pause it. Scale and rotation changes from the base class set the transform on the
 * video view and reload the same URI. For the user's own contact, the card is hidden and no video
 * is loaded. loadVideo sets the URI and the player listeners; onPrepared stores the player, sets
 * the seek range, seeks to the saved start and clears preparing, so later seek bar moves save a
 * new start position. A Handler is registered with HandlerBroadcaster in onCreate and unregistered
 * in onDestroy; its message pauses playback.
 */
package org.mitarex.avesha.vcicore.options;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.mitarex.avesha.vcicore.ui.InCallRotatedVideoView;
import org.mitarex.avesha.videocallid.R;

import unnamed.HandlerBroadcaster;
import unnamed.VideoThumbnails;

public class OptionsVideoFragment extends BaseOptionsVideoPhotoFragment implements Handler.Callback {

    private static final String TAG = OptionsVideoFragment.class.getSimpleName();

    private CardView cardView;
    private View contentView;

    private InCallRotatedVideoView videoView;

    private TextView startPosText;
    private TextView endPosText;
    private SeekBar seekBar;

    private ImageView playButton;

    private Handler handler;

    private TextView hintText;
    private Uri videoUri;

    /**
     * Set in onCreate and cleared in onPrepared. While it is true, seek bar changes, such as the
     * setProgress in onPrepared, are not saved as the start position.
     */
    private boolean preparing;
    private MediaPlayer mediaPlayer;
    private boolean cardHidden;
    /**
     * Counted up in each onResume and read in onPrepared.
     */
    private int resumeCount;

    private void initViews(View previewView) {


        cardView = (CardView) previewView.findViewById(R.id.card_video);
        contentView = previewView.findViewById(R.id.content_main);

        videoView = (InCallRotatedVideoView) previewView.findViewById(R.id.video_view);
        startPosText = (TextView) previewView.findViewById(R.id.start_pos);
        endPosText = (TextView) previewView.findViewById(R.id.end_pos);
        seekBar = (SeekBar) previewView.findViewById(R.id.seek_bar);
        playButton = (ImageView) previewView.findViewById(R.id.stop_start_play);

        hintText = (TextView) previewView.findViewById(android.R.id.hint);

        // For the user's own contact, the card is removed and the padding zeroed; otherwise the
        // card is sized to the screen.
        if (cardHidden) {
            cardView.setVisibility(View.GONE);
            previewView.setPadding(0, 0, 0, 0);

        } else
            setCardViewHeight(cardView);
    }

    /**
     * The same float is used for both channels. The player is null until onPrepared, and the check
     * skips that case.
     */
    private void applyVolume(MediaPlayer mediaPlayer) {

        if (mediaPlayer != null) {
            float volume = options.getVideoSoundVolume();
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

            // A seek bar move disables play; it is enabled again once the player reports the seek
            // as done.
            playButton.setEnabled(true);
        }
    };

    public static OptionsVideoFragment loadContact() {

        return new OptionsVideoFragment();
    }

    private void loadVideo() {

        // With no local file, only the hint is shown, and no URI or listeners are set.
        if (!hasLocalFile()) {
            contentView.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            return;
        }

        String filePath = contact.getLocalUrl();

        contentView.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        videoUri = VideoThumbnails.parseUri(filePath);
        videoView.setVideoURI(videoUri);


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                OptionsVideoFragment.this.mediaPlayer = mediaPlayer;

                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                int duration = mediaPlayer.getDuration();
                // The start position is cast to int and used with the same units as getDuration
                // and seekTo, which are milliseconds.
                int startPos = (int) contact.getOptions().getVideoStartPos();

                endPosText.setText(VideoThumbnails.formatDuration(duration));
                startPosText.setText(VideoThumbnails.formatDuration(startPos));
                seekBar.setMax(duration);
                // setProgress fires onProgressChanged, but on the first prepare preparing is still
                // true, so nothing is written back.
                seekBar.setProgress(startPos);
                videoView.seekTo(startPos);

                applyVolume(mediaPlayer);
                preparing = false;
                // after the first resume, start and pause at once so a frame is rendered
                if (resumeCount > 1) {
                    videoView.start();
                    videoView.pause();
                }

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // When playback ends, the video rewinds to the saved start and the play icon is
                // restored.
                int startPos = (int) contact.getOptions().getVideoStartPos();
                videoView.seekTo(startPos);
                playButton.setImageResource(R.drawable.ic_action_play_over_video_halo_dark);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // These two what/extra pairs are absorbed: returning true marks the error handled,
                // so no toast is shown. For any other error, a toast appears and false is
                // returned, which lets the completion listener run.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == -1004 ||
                        what == -38 && extra == 0)
                    return true;

                Toast.makeText(getActivity(), R.string.msg_err_playing_video, Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is in milliseconds. Each move seeks, saves the new start, marks the
                // options changed and updates the label.
                if (!preparing) {
                    playButton.setEnabled(false);
                    videoView.seekTo(progress);
                    contact.getOptions().setVideoStartPos(progress);
                    contact.getOptions().setChanged(true);
                    startPosText.setText(VideoThumbnails.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // The activity's show/hide bar is hidden while the thumb is dragged and shown
                // again on release.
                getOptionsActivity().getShowHideOnScroll().hide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getOptionsActivity().getShowHideOnScroll().show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 20 ms vibration, then initPreferences toggles playback.
                vibrator.vibrate(20);
                initPreferences();
            }
        });

        // Starts disabled; seekCompleteListener enables it after a seek finishes.
        playButton.setEnabled(false);
    }

    @Override
    protected View createPreviewView(LayoutInflater inflater, ViewGroup container) {

        View previewView = inflater.inflate(R.layout.fragment_options_video, container, false);
        // Computed before initViews, which reads it.
        cardHidden = getOptionsActivity().isSelfContact();
        initViews(previewView);
        return previewView;
    }

    @Override
    protected void onScaleChanged(float scale) {
        videoView.setScale(scale);
        // Setting the URI again prepares the video anew, so onPrepared runs again and seeks back
        // to the saved start.
        reloadVideo();
    }

    @Override
    protected void onRotationChanged(float degrees) {
        videoView.setRotation(degrees);
        reloadVideo();
    }

    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_action_play_over_video_halo_dark);
        }
    }

    private void reloadVideo() {
        if (videoUri != null)
            videoView.setVideoURI(videoUri);

    }


    /**
     * Toggles playback: pauses if playing; otherwise applies the stored volume, starts the video
     * and shows the pause icon.
     */
    protected void initPreferences() {


        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            applyVolume(mediaPlayer);
            videoView.start();
            playButton.setImageResource(R.drawable.ic_action_pause_over_video_halo_dark);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 0x01) {
            pauseVideo();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user's own contact never loads a video, so videoUri stays null and reloadVideo does
        // nothing.
        if (!cardHidden)
            loadVideo();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(this);
        HandlerBroadcaster.getInstance().register(handler);
        preparing = true;
        resumeCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        if (handler != null) {
            HandlerBroadcaster.getInstance().unregister(handler);

        }

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Playback pauses whenever any page other than index 0 is selected.
        if (position != 0) {
            pauseVideo();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ++resumeCount;
    }

    public void setCardViewHeight(CardView cardView) {
        DisplayMetrics displayMetrics = cardView.getResources().getDisplayMetrics();
        // The card takes 60% of the screen height: on a 1920-pixel screen it is 1152 pixels tall,
        // at full width.
        int height = (int)(0.6f * displayMetrics.heightPixels);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        cardView.setLayoutParams(params);
    }
}
