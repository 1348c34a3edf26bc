/*
 * Wraps an inflated layout of an image, a progress bar and a duration label behind a few setters.
 * Each constructor funnels into init, which inflates the layout into this frame, hides the
 * progress bar and shows a placeholder thumbnail. Every image setter reapplies center-crop scaling
 * after changing the image.
 */
package org.mitarex.avesha.vcicore.aws.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.mitarex.avesha.videocallid.R;

import unnamed.VideoThumbnails;

/**
 * Widget that shows a video thumbnail with the video duration and a loading indicator.
 */
public class VideoFrame extends FrameLayout {
  private ImageView frameImage;
  private ProgressBar progressBar;
  private TextView durationView;
  /**
   * Assigned by each instance during init.
   */
  private LayoutInflater inflater;

  public VideoFrame(Context context) {
    super(context);
    init(context);
  }

  public VideoFrame(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoFrame(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void applyCenterCrop() {
    frameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  private void init(Context context) {
    inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaches the inflated children directly to this FrameLayout.
    inflater.inflate(R.layout.aws_video_frame, this, true);
    // In the layout editor, child lookup is skipped, so the view fields stay null there.
    if(!this.isInEditMode()) {
      frameImage = (ImageView) findViewById(R.id.ivVideoFrame);
      progressBar = (ProgressBar) findViewById(R.id.progressNowLoading);
      setVisibilityProgressor(false);
      durationView = (TextView) findViewById(R.id.tvDuration);
      // The placeholder stays until a caller supplies a real image.
      setImageToFrame(R.mipmap.video_thumb);
    }
  }

  private void setImageToFrame(int resId) {
    frameImage.setImageResource(resId);
    applyCenterCrop();
  }

  private void setVisibilityProgressor(boolean isVisible) {
    progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  public void setDuration(int duration) {
    // A positive duration is formatted and shown, while zero or a negative value hides the label
    // entirely.
    if(duration > 0) {
      durationView.setText(VideoThumbnails.formatDuration(duration));
      durationView.setVisibility(View.VISIBLE);
    }
    else {
      durationView.setVisibility(View.GONE);
    }
  }

  public void setImageBitmap(Bitmap bm) {
    frameImage.setImageBitmap(bm);
    applyCenterCrop();
  }

  public void setImageDrawable(Drawable drawable) {
    frameImage.setImageDrawable(drawable);
    applyCenterCrop();
  }

  public void setImageResource(int resId) {
    setImageToFrame(resId);
  }

  public void setShowProgressor(boolean show) {
    setVisibilityProgressor(show);
  }
}
