/*
 * Video rotation choices shown by description, each carrying a signed angle in degrees;
 * getRotateVideo maps an angle back to its constant.
 */
package org.mitarex.avesha.vcicore.ui;

import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public enum RotateVideo implements IDescription {
	None(0, R.string.enum_rotate_video_none),
	Counterclockwise_90(-90, R.string.enum_rotate_video_ccw_90),
	Clockwise_90(90, R.string.enum_rotate_video_cw_90);
	
	private final int mRotation, mResIdDescription;
	
	private RotateVideo(int rotation, int resIdDescription){
		this.mRotation = rotation;
		this.mResIdDescription = resIdDescription;
	}
	
	/**
	 * Only exactly 90 and -90 match; any other value, such as 180 or 270, falls back to None.
	 */
	public static RotateVideo getRotateVideo(int rotation){
		switch (rotation) {
		case 90:
			return Clockwise_90;
		case -90:
			return Counterclockwise_90;
		default:
			return None;
		}
	}
	
	@Override
	public String getDescription() {
		return App.getAppContext().getString(mResIdDescription);
	}

	public int getRotation() {
		return mRotation;
	}
}
