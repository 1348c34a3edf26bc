package org.mitarex.avesha.vcicore.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.vcicore.ui.RotateVideo;

import unnamed.VOptionsDao;

/**
 * How a contact's call is shown and heard. The row with the all-zero id holds the default options
 * and can't be deleted.
 */
@DatabaseTable(tableName = "vOptions", daoClass = VOptionsDao.class)
public class VOptions extends Row {
	private static final long serialVersionUID = -2817745032963140518L;

	// Bits of showFlags, in the order of the style options.
	private static final int SHOW_PHOTO = 1;
	private static final int SHOW_CONTACT = 2;
	private static final int SHOW_NUMBER = 4;
	private static final int HIDE_SYSTEM_BAR = 8;
	private static final int HIDE_NAVIGATION_BAR = 16;
	private static final int FULL_BRIGHTNESS = 32;

	@DatabaseField(columnName = "videoStartPos")
	private long mVideoStartPos;

	@DatabaseField(columnName = "muteDefRingtone")
	private boolean mMuteDefaultRingtone;

	@DatabaseField(columnName = "videoSoundVolume")
	private float mVideoSoundVolume;

	@DatabaseField(columnName = "muteVideoRingtone")
	private boolean mMuteVideoRingtone;

	@DatabaseField(columnName = "speak")
	private boolean mSpeak;

	@DatabaseField(columnName = "speakName")
	private String mSpeakText;

	@DatabaseField(columnName = "inCallStyle")
	private InCallWindowStyle mInCallStyle = InCallWindowStyle.getDefaultStyle();

	@DatabaseField(columnName = "showFlags")
	private int mShowFlags;

	@DatabaseField(columnName = "bgrColor")
	private int mBgrColor;

	@DatabaseField(columnName = "answerButtons")
	private AnswerControl mAnswerControl = AnswerControl.getDefault();

	@DatabaseField(columnName = "windowsHeight")
	private int mWindowsHeight;

	// The upgrade to version 2 adds this column as INTEGER.
	@DatabaseField(columnName = "rotateVideo", dataType = DataType.ENUM_INTEGER)
	private RotateVideo mRotateVideo = RotateVideo.None;

	@DatabaseField(columnName = "scaleVideo")
	private float mScaleVideo = 1f;

	@DatabaseField(columnName = "textColor")
	private int mTextColor;

	public VOptions() {}

	@Override
	public boolean undeletable() {
		return "00000000-0000-0000-0000-000000000000".equals(getId());
	}

	private boolean isShowFlag(int flag) {
		return (mShowFlags & flag) != 0;
	}

	private void setShowFlag(int flag, boolean on) {
		mShowFlags = on ? (mShowFlags | flag) : (mShowFlags & ~flag);
	}

	public long getVideoStartPos() {
		return mVideoStartPos;
	}

	public void setVideoStartPos(long videoStartPos) {
		mVideoStartPos = videoStartPos;
	}

	public boolean isMuteDefaultRingtone() {
		return mMuteDefaultRingtone;
	}

	public void setMuteDefaultRingtone(boolean muteDefaultRingtone) {
		mMuteDefaultRingtone = muteDefaultRingtone;
	}

	public float getVideoSoundVolume() {
		return mVideoSoundVolume;
	}

	public void setVideoSoundVolume(float videoSoundVolume) {
		mVideoSoundVolume = videoSoundVolume;
	}

	public boolean isMuteVideoRingtone() {
		return mMuteVideoRingtone;
	}

	public void setMuteVideoRingtone(boolean muteVideoRingtone) {
		mMuteVideoRingtone = muteVideoRingtone;
	}

	public boolean isSpeak() {
		return mSpeak;
	}

	public void setSpeak(boolean speak) {
		mSpeak = speak;
	}

	public String getSpeakText() {
		return mSpeakText;
	}

	public void setSpeakText(String speakText) {
		mSpeakText = speakText;
	}

	public InCallWindowStyle getInCallStyle() {
		return mInCallStyle;
	}

	public void setInCallStyle(InCallWindowStyle inCallStyle) {
		mInCallStyle = inCallStyle;
	}

	public int getShowFlags() {
		return mShowFlags;
	}

	public void setShowFlags(int showFlags) {
		mShowFlags = showFlags;
	}

	public boolean isShowPhoto() {
		return isShowFlag(SHOW_PHOTO);
	}

	public void setShowPhoto(boolean show) {
		setShowFlag(SHOW_PHOTO, show);
	}

	public boolean isShowContact() {
		return isShowFlag(SHOW_CONTACT);
	}

	public void setShowContact(boolean show) {
		setShowFlag(SHOW_CONTACT, show);
	}

	public boolean isShowNumber() {
		return isShowFlag(SHOW_NUMBER);
	}

	public void setShowNumber(boolean show) {
		setShowFlag(SHOW_NUMBER, show);
	}

	public boolean isHideSystemBar() {
		return isShowFlag(HIDE_SYSTEM_BAR);
	}

	public void setHideSystemBar(boolean hide) {
		setShowFlag(HIDE_SYSTEM_BAR, hide);
	}

	public boolean isHideNavigationBar() {
		return isShowFlag(HIDE_NAVIGATION_BAR);
	}

	public void setHideNavigationBar(boolean hide) {
		setShowFlag(HIDE_NAVIGATION_BAR, hide);
	}

	public boolean isFullBrightness() {
		return isShowFlag(FULL_BRIGHTNESS);
	}

	public void setFullBrightness(boolean full) {
		setShowFlag(FULL_BRIGHTNESS, full);
	}

	public int getBgrColor() {
		return mBgrColor;
	}

	public void setBgrColor(int bgrColor) {
		mBgrColor = bgrColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	public AnswerControl getAnswerControl() {
		return mAnswerControl;
	}

	public void setAnswerControl(AnswerControl answerControl) {
		mAnswerControl = answerControl;
	}

	public int getWindowsHeight() {
		return mWindowsHeight;
	}

	public void setWindowsHeight(int windowsHeight) {
		mWindowsHeight = windowsHeight;
	}

	public RotateVideo getRotateVideo() {
		return mRotateVideo;
	}

	public void setRotateVideo(RotateVideo rotateVideo) {
		mRotateVideo = rotateVideo;
	}

	public float getScaleVideo() {
		return mScaleVideo;
	}

	public void setScaleVideo(float scaleVideo) {
		mScaleVideo = scaleVideo;
	}
}
