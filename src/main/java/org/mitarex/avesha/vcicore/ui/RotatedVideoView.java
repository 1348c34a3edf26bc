/*
 * A video player view that draws MediaPlayer output onto a TextureView and exposes the
 * MediaController control interface. setVideoURI stores the URI and calls openVideo, which builds
 * and prepares a player only once both the URI and a Surface from onSurfaceTextureAvailable exist.
 * currentState follows the player, while targetState records what the caller asked for, so start,
 * pause and seekTo issued before preparation are replayed in the prepared callback. Reported video
 * sizes pass through applyVideoSize, which compensates for view rotation, and onMeasure then sizes
 * the view to the video's aspect ratio. Detaching or destroying the surface releases both the
 * player and the surface.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.IOException;

public class RotatedVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {
	@SuppressWarnings("unused")
	private static final String	TAG					= "RotatedVideoView";
	// all possible internal states
	private static final int	STATE_ERROR			= -1;
	private static final int	STATE_IDLE			= 0;
	private static final int	STATE_PREPARING		= 1;
	private static final int	STATE_PREPARED		= 2;
	private static final int	STATE_PLAYING		= 3;
	private static final int	STATE_PAUSED		= 4;
	private static final int	STATE_PLAYBACK_COMPLETED	= 5;
	
	private Uri					videoUri;
	private Surface				surface;
	private MediaPlayer			mediaPlayer;
	/**
	 * Tracks the player's actual state, while targetState holds the state requested by callers;
	 * the two differ while preparation is pending.
	 */
	private int					currentState	= STATE_IDLE;
	private int					targetState		= STATE_IDLE;
	/**
	 * Zero means no session has been assigned yet; once set, the same session is reused by every
	 * player openVideo creates.
	 */
	private int					audioSessionId;
	private int					videoWidth;
	private int					videoHeight;
	/**
	 * Screen size is read once at construction and is used only to compensate scaling for rotated
	 * landscape video.
	 */
	private int					screenWidth;
	private int					screenHeight;
	private float				scale			= 1.0f;
	
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnPreparedListener	preparedListener;
	private MediaPlayer.OnErrorListener		errorListener;
	
	private int					bufferPercentage;
	/**
	 * A seek position in milliseconds held while the player cannot seek; the prepared callback
	 * applies it, and zero means none is pending.
	 */
	private int					seekWhenPrepared;
	private boolean				pausable;
	private boolean				seekBackwardAllowed;
	private boolean				seekForwardAllowed;
	/**
	 * Keeps applyVideoSize from running more than once; setRotation and setScale clear it so the
	 * next size callback recomputes.
	 */
	private boolean				scaleApplied;
	private boolean				portraitRotated;
	
	public RotatedVideoView(Context context) {
		this(context, null);
	}
	
	public RotatedVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RotatedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		// In the layout editor preview, return early so none of the display, listener or focus
		// setup runs.
		if (isInEditMode()) {
			return;
		}
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		videoWidth = 0;
		videoHeight = 0;
		// Surface availability drives openVideo, so playback cannot begin before this listener
		// fires.
		setSurfaceTextureListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
	}
	
	private void applyVideoSize(int videoWidth, int videoHeight) {
		if (videoWidth <= 0 || videoHeight <= 0) {
			return;
		}
		
		if (scaleApplied) {
			return;
		}
		
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		float xScale = scale;
		float yScale = scale;
		portraitRotated = false;
		
		// When rotated, landscape video is scaled so its width spans the screen height. For
		// example, with screenHeight 1920 and a 1280x720 video: compensation is 1.5, both scales
		// become 1.5, and the measured size becomes 1920x1080. Portrait video only sets
		// portraitRotated, for use in onMeasure.
		if (getRotation() != 0) {
			
			if (videoHeight > videoWidth) {
				portraitRotated = true;
			} else {
				
				float scaleCompensate = screenHeight * 1.0f / (videoWidth * 1.0f);
				
				xScale = scale * scaleCompensate;
				yScale = scale * scaleCompensate;
				this.videoWidth = screenHeight;
				this.videoHeight = (screenHeight * videoHeight) / videoWidth;
			}
			
		}
		
		setScaleX(xScale);
		setScaleY(yScale);
		scaleApplied = true;
		// A new layout pass is required for onMeasure to pick up the updated videoWidth and
		// videoHeight.
		requestLayout();
		invalidate();
	}
	
	/**
	 * Passing false keeps targetState, so a reopened player still starts automatically if playback
	 * had been requested.
	 */
	private void releaseMediaPlayer(boolean clearTargetState) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (clearTargetState) {
				targetState = STATE_IDLE;
			}
		}
	}
	
	private void openVideo() {
		if (videoUri == null) {
			// not ready for playback just yet, will try again later
			return;
		}
		
		if (surface == null) {
			return;
		}
		
		Context context = getContext();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Requests audio focus with no change listener, so focus loss is never reported to this
		// view.
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		// Any previous player is dropped first, keeping the target state so the new player can
		// resume it.
		releaseMediaPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			
			if (audioSessionId != 0) {
				mediaPlayer.setAudioSessionId(audioSessionId);
			} else {
				audioSessionId = mediaPlayer.getAudioSessionId();
			}
			
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			mediaPlayer.setDataSource(context, videoUri);
			mediaPlayer.setSurface(surface);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Preparation is asynchronous; the result arrives in internalPreparedListener, or in
			// internalErrorListener on failure.
			mediaPlayer.prepareAsync();
			
			// we don't set the target state here either, but preserve the target state that
			// was there before.
			currentState = STATE_PREPARING;
			
		} catch (IOException | IllegalArgumentException ex) {
			// The failed player is not released here, but the error state keeps isInPlaybackState
			// false for every call that depends on it.
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		
	}
	
	private void releaseSurface() {
		if (surface != null) {
			surface.release();
			surface = null;
		}
	}
	
	/**
	 * Moves both states to error and forwards the error to the client listener, passing the
	 * current player rather than mp. Returning true tells MediaPlayer the error was handled, so
	 * the completion callback is not triggered afterwards.
	 */
	private MediaPlayer.OnErrorListener				internalErrorListener			= new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			
			/* If an error handler has been supplied, notify it; the error is always reported as handled. */
			if (errorListener != null && errorListener.onError(mediaPlayer, framework_err, impl_err)) {
			}
			
			return true;
		}
	};
	
	/**
	 * The stored percentage is what getBufferPercentage reports while a player exists.
	 */
	private MediaPlayer.OnBufferingUpdateListener	bufferingUpdateListener			= new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercentage = percent;
		}
	};
	
	MediaPlayer.OnVideoSizeChangedListener			internalVideoSizeListener		= new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			applyVideoSize(width, height);
		}
	};
	
	/**
	 * The order matters here: state, size, capabilities, client notification, pending seek, then
	 * start. Because the state is already PREPARED, seekTo reaches the player and clears
	 * seekWhenPrepared before playback starts.
	 */
	MediaPlayer.OnPreparedListener					internalPreparedListener		= new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			currentState = STATE_PREPARED;
			applyVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
			pausable = seekBackwardAllowed = seekForwardAllowed = true;
			if (preparedListener != null) {
				preparedListener.onPrepared(mediaPlayer);
			}
			
			int seekToPosition = seekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			
			if (targetState == STATE_PLAYING) {
				start();
			}
		}
	};
	
	/**
	 * Both states become completed, so isInPlaybackState remains true and seeking or restarting
	 * still works.
	 */
	private MediaPlayer.OnCompletionListener		internalCompletionListener		= new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
		}
	};
	
	@Override
	public boolean canPause() {
		return pausable;
	}
	
	@Override
	public boolean canSeekBackward() {
		return seekBackwardAllowed;
	}
	
	@Override
	public boolean canSeekForward() {
		return seekForwardAllowed;
	}
	
	@Override
	public int getAudioSessionId() {
		// Obtains an id from a temporary player and releases it; openVideo later assigns this id
		// to the real player.
		if (audioSessionId == 0) {
			MediaPlayer sessionPlayer = new MediaPlayer();
			audioSessionId = sessionPlayer.getAudioSessionId();
			sessionPlayer.release();
		}
		return audioSessionId;
	}
	
	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			return bufferPercentage;
		}
		return 0;
	}
	
	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}
	
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		// Returns -1 until the player is prepared, and after an error.
		return -1;
	}
	
	/**
	 * True only in the PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED states with a live player.
	 */
	private boolean isInPlaybackState() {
		return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
	}
	
	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The player and surface are released before the superclass detaches, and the target state
		// is cleared.
		releaseMediaPlayer(true);
		releaseSurface();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before any video size is known, both dimensions are zero and the default sizes from the
		// specs are used.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		
		if (videoWidth > 0 && videoHeight > 0) {
			
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			width = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
			if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
				// the size is fixed
				if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				} else if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				}
			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				int newHeight;
				// only the width is fixed, adjust the height to match aspect ratio if possible
				if (getRotation() != 0 && portraitRotated) {
					newHeight = getDefaultSize(videoHeight, heightMeasureSpec) * videoWidth / videoHeight;
				} else {
					newHeight = width * videoHeight / videoWidth;
				}
				if (heightSpecMode == MeasureSpec.AT_MOST && newHeight > height) {
					// couldn't match aspect ratio within the constraints
				} else {
					height = newHeight;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {

				int newWidth = videoWidth * height / videoHeight;
				if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > width) {
					// couldn't match aspect ratio within the constraints
				} else {
					width = newWidth;
				}
			} else {
				// With neither side exact, start from the video size and shrink it into each
				// AT_MOST bound: height first, then width.
				int wt = videoWidth;
				int ht = videoHeight;
				
				if (heightSpecMode == MeasureSpec.AT_MOST && ht > height) {
					wt = videoWidth * height / videoHeight;
					ht = height;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST && wt > width) {
					wt = width;
					ht = videoHeight * width / videoWidth;
				}
				width = wt;
				height = ht;
			}
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		openVideo();
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// after we return from this we can't use the surface any more
		releaseMediaPlayer(true);
		releaseSurface();
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// do nothing
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// do nothing
	}
	
	@Override
	public void pause() {
		if (isInPlaybackState()) {
			// Only a playing player is paused, but targetState is always set, so a later prepare
			// will not auto-start.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			}
		}
		targetState = STATE_PAUSED;
	}
	
	public void resume() {
		// Reopens the player after suspend; playback restarts on its own if targetState is still
		// PLAYING.
		openVideo();
	}
	
	@Override
	public void seekTo(int position) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(position);
			// Once the seek has been sent, the pending position is reset so the prepared callback
			// does not repeat it.
			position = 0;
		}
		seekWhenPrepared = position;
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}
	
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}
	
	@Override
	public void setRotation(float aRotation) {
		super.setRotation(aRotation);
		// The new rotation takes effect on the next applyVideoSize call, from a prepare or
		// size-change callback.
		scaleApplied = false;
	}
	
	public void setScale(float aScale) {
		scale = aScale;
		scaleApplied = false;
	}
	
	public void setVideoPath(String videoPath) {
		setVideoURI(Uri.parse(videoPath));
	}
	
	public void setVideoURI(Uri videoURI) {
		videoUri = videoURI;
		// If the surface does not exist yet, openVideo returns early and onSurfaceTextureAvailable
		// opens the video later.
		openVideo();
		requestLayout();
		invalidate();
	}
	
	@Override
	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		// Recorded even before preparation so that onPrepared starts playback.
		targetState = STATE_PLAYING;
	}
	
	public void stopPlayback() {
		if (mediaPlayer != null) {
			// Stops and releases without a reset, and clears both states so nothing resumes.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}
	
	public void suspend() {
		// Keeps targetState so that resume can restore playback.
		releaseMediaPlayer(false);
	}
}
