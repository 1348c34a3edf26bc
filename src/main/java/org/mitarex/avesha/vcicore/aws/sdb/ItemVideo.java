/*
 * Adds display and local-file logic on top of DbItemVideos. It formats fields as strings for the
 * UI, maps server file names to local paths, computes the average rating, and picks the thumbnail
 * image and progress state for a VideoFrame. It moves between components as a Serializable in a
 * Bundle under the key itemVideo, using toBundle and fromBundle. The per-user comment is transient
 * and is dropped on that trip, while the thumbnail-loading flag is kept.
 */
package org.mitarex.avesha.vcicore.aws.sdb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazonaws.services.simpledb.model.Item;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.mitarex.avesha.vcicore.aws.ui.VideoFrame;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppConfig;
import unnamed.Comment;
import unnamed.ConvertUtils;
import unnamed.VideoThumbnails;

public class ItemVideo extends DbItemVideos {
    private final static long serialVersionUID = 1L;

    private boolean mNowLoadingThumb;
    private transient Comment yourComment;

    public ItemVideo(Item item) {
        super(item);
    }

    /**
     * Expects a Bundle made by toBundle: a missing key yields null, and another type under that
     * key makes the cast throw ClassCastException.
     */
    public static ItemVideo fromBundle(Bundle bundle){
        return (ItemVideo)bundle.getSerializable("itemVideo");
    }

    public String formatAdvLink(){
        return getAdvLink();
    }

    public String formatAdvText(){
        return getAdvText();
    }

    public String formatCaption(){
        return getCaption();
    }

    public String formatDownloaded(){
        return String.valueOf(getDownloaded());
    }

    public String formatFileSize(Context context){
        return ConvertUtils.formatFileSize(getSize());
    }

    public String formatScoreCount(){
        return String.valueOf(getScoreCount());
    }

    public String formatUserAndDate(){
        // getUser() must not be null, because StringBuilder throws NullPointerException on a null
        // string; the date uses the device's short format.
        StringBuilder builder = new StringBuilder(getUser());
        builder.append("   ");
        builder.append(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(getPostedData())));
        return builder.toString();
    }

    /**
     * Local thumbnail copies use .vci in place of .jpg. Example: thumbnails/abc.jpg maps to
     * <videoCallDir>/thumbnails/abc.vci. The replace call changes every .jpg in the name, not only
     * the ending.
     */
    public String getLocalPathToThumb(){
        String fileName = getPathToThumbnail();
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".jpg")){
            fileName = fileName.replace(".jpg", ".vci");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(AppConfig.videoCallDir).append('/').append(fileName);

        return builder.toString();
    }

    public String getLocalPathToVideo(){
        // The server key is used as a path relative to the video directory.
        return new File(VideoThumbnails.getVideoDir(), getPathToVideo()).getAbsolutePath();
    }

    /**
     * Average score: sum 14 over count 4 gives 3.5, and with no votes it returns 0 instead of
     * dividing.
     */
    public float getRating(){
        if (getScoreCount() > 0){
            return (float)getScoreSum() / getScoreCount();
        } else {
            return 0;
        }
    }

    public Comment getYourComment() {
        return yourComment;
    }

    public String getYourCommentText() {
        if (yourComment != null && !TextUtils.isEmpty(yourComment.getComment())){
            return yourComment.getComment();
        }

        return "";
    }

    public float getYourScore() {
        if (yourComment != null){
            return yourComment.getScore();
        }

        return 0;
    }

    /**
     * Throws NullPointerException if deviceId is null, and returns false when the stored device id
     * is null.
     */
    public boolean idYourVideo(String deviceId){
        return deviceId.equals(getDeviceId());
    }

    public boolean isExistsAdv(){
        // Requires both the link and the text to be non-empty.
        return !TextUtils.isEmpty(getAdvLink()) && !TextUtils.isEmpty(getAdvText());
    }

    public boolean isExistsThumb(){
        return !TextUtils.isEmpty(getPathToThumbnail());
    }

    public boolean isExistsYourComment() {
        return yourComment != null;
    }

    public boolean isLoadThumb(){
        File f = new File(getLocalPathToThumb());
        return f.exists();
    }

    public boolean isLoadVideo(){
        File f = new File(getLocalPathToVideo());
        return f.exists();
    }

    public boolean isNowLoadingThumb() {
        return mNowLoadingThumb;
    }

    public void setNowLoadingThumb(boolean nowLoadingThumb) {
        mNowLoadingThumb = nowLoadingThumb;
    }

    /**
     * Handles three cases. With no thumbnail name, the placeholder shows with no progress. With a
     * downloaded file, the image is drawn and the duration is set. Otherwise mNowLoadingThumb
     * picks the loading image or the placeholder, and the same flag drives the progress indicator.
     */
    public void setThumbnail(VideoFrame frame) {
        boolean showProgress;
        int noImageID = R.mipmap.video_thumb;
        if (isExistsThumb()){
            if (isLoadThumb()){
                Drawable drawable = Drawable.createFromPath(getLocalPathToThumb());
                frame.setImageDrawable(drawable);
                frame.setDuration(getDuration());
            } else {
                frame.setImageResource(isNowLoadingThumb() ? R.drawable.aws_video_thimb_load : noImageID);
            }
            showProgress = isNowLoadingThumb();
        } else {
            frame.setImageResource(R.mipmap.video_thumb);
            showProgress = false;
        }

        frame.setShowProgressor(showProgress);
    }

    public void setYourComment(Comment comment) {
        this.yourComment = comment;
    }

    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("itemVideo", this);
        return bundle;
    }
}
