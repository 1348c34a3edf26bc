/*
 * Lists the orderings offered for the video list, each tied to a string resource. getDescription
 * looks the title up through the application context on every call, so the text is resolved when
 * shown, not when the enum loads.
 */
package org.mitarex.avesha.vcicore.aws.ui;

import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public enum SortVideoOption implements IDescription {
  Posted(R.string.aws_sorted_video_posted),
  Downloaded(R.string.aws_sorted_video_downloads),
  Score(R.string.aws_sorted_video_rated),
  Size(R.string.aws_sorted_video_size),
  CustomFiler(R.string.aws_sorted_video_custom),
  Liked(R.string.aws_sorted_liked);

  private final int mTitleResId;

  SortVideoOption(final int titleResId) {
    mTitleResId = titleResId;
  }

  @Override
  public String getDescription() {
    return App.getAppContext().getString(mTitleResId);
  }
}
