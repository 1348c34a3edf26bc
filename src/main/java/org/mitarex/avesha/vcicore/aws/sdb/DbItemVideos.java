/*
 * Holds one video record from the SimpleDB video domain, built either from a server Item or by
 * insertNewItem for a fresh upload. An Item is read attribute by attribute: values named tag are
 * gathered into the tag array, and every other attribute goes through setAttribute, which matches
 * the name against the FIELD_NAME constants. Score state is a sum and a count that setScore,
 * updateScore and decrementScoreCount change separately. The class is Serializable, so instances,
 * including subclasses, can be passed whole in a Bundle.
 */
package org.mitarex.avesha.vcicore.aws.sdb;

import android.text.TextUtils;

import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.Item;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ConvertUtils;
import unnamed.FirstRunTracker;

public class DbItemVideos implements Serializable {
    private static final String TAG = DbItemVideos.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * These are the attribute names as stored on the server; setAttribute reads by them and
     * QueryHelper writes them into query text, so renaming one affects both.
     */
    static final String FIELD_NAME_DEVICEID = "deviceId";
    static final String FIELD_NAME_CAPTION = "caption";
    /**
     * setAttribute recognises this name but keeps no value for it.
     */
    public static final String FIELD_NAME_CAPTION_LOWCASE = "caption_lowcase";
    static final String FIELD_NAME_USER = "user";
    static final String FIELD_NAME_URL = "url";
    static final String FIELD_NAME_SIZE = "size";
    static final String FIELD_NAME_DURATION = "duration";
    static final String FIELD_NAME_URL_THUMBNAIL = "url_thumbnail";
    static final String FIELD_NAME_POSTED = "posted";
    static final String FIELD_NAME_SCORE_SUM = "score_sum";
    static final String FIELD_NAME_SCORE_COUNT = "score_count";
    static final String FIELD_NAME_DOWNLOADED = "downloaded";
    public static final String FIELD_NAME_CHECKED = "checked";
    /**
     * The stored name is tag, and an item may carry it several times, one value per label.
     */
    public static final String FIELD_NAME_LABELS = "tag";
    static final String FIELD_NAME_ADV_TEXT = "adv_text";
    static final String FIELD_NAME_ADV_LINK = "adv_link";
    static final String FIELD_NAME_CHECK_SUM = "check_sum";
    static final String FIELD_NAME_APP_VERSION = "app_version";
    /**
     * setAttribute does not read this attribute; in the shown code it appears only in
     * QueryHelper's liked query.
     */
    static final String FIELD_NAME_LIKED = "liked";
    static final String FIELD_NAME_COUNTRY = "country";

    private String mId;
    private String mDeviceId;
    private String mCaption;
    private String mUser;
    private String mUrl;
    private long mSize;
    /**
     * Starts at -1 from the private constructor and keeps that value unless a duration attribute
     * or insertNewItem sets it.
     */
    private int mDuration;
    private String mUrlThumbnail;
    /**
     * System.currentTimeMillis() for new items, otherwise the result of ConvertUtils.parseDateTime
     * on the posted attribute.
     */
    private long mPostedWhen;
    /**
     * Sum and count are kept apart so that ItemVideo.getRating can divide one by the other.
     */
    private long mScoreSum = 0;
    private long mScoreCount = 0;
    private long mDownloaded = 0;
    private boolean mChecked = false;
    /**
     * Stays null when the item has no tag attributes; loadFromItem never stores an empty array.
     */
    private String[] mTags = null;
    private long mCheckSum = 0;
    private String mAdvText;
    private String mAdvLink;
    private String mAppVersion;
    private String mCountry;

    private DbItemVideos(){
        mDuration = -1;
    }

    /**
     * Runs the private constructor first so the duration default is in place before attributes
     * overwrite it.
     */
    DbItemVideos(Item item){
        this();
        loadFromItem(item);
    }

    /**
     * The item name becomes the id. Attributes are walked in list order, so a repeated
     * single-valued attribute ends with its last value. Example: tag=a, caption=x, tag=b give tags
     * [a, b] and caption x.
     */
    private void loadFromItem(Item item) {
        mId = item.getName();
        ArrayList<String> labels = new ArrayList<>(3);
        ArrayList<Attribute> attributes = (ArrayList<Attribute>)item.getAttributes();
        for (int i = 0; i < attributes.size(); ++i){
            Attribute attribute = attributes.get(i);
            String name = attribute.getName();
            String value = attribute.getValue();
            if (DbItemVideos.FIELD_NAME_LABELS.equals(name)){ // Labels.
                labels.add(value);
            } else { // Other fields.
                setAttribute(name, value);
            }
        }

        // Labels.
        if (labels.size() > 0){
            // Reached only when at least one tag was found.
            setTags(labels.toArray(new String[labels.size()]));
        }
    }

    public String getAppVersion(){
        return mAppVersion;
    }

    /**
     * Blank names or values are skipped, leaving the field at its default, and unknown names are
     * ignored. Numeric values go through ConvertUtils.
     */
    private void setAttribute(String name, String value){
        if (TextUtils.isEmpty(name)){
            return;
        }

        if (TextUtils.isEmpty(value)){
            return;
        }

        if (name.equals(DbItemVideos.FIELD_NAME_DEVICEID)){
            mDeviceId = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_CAPTION)){
            mCaption = value;
        } else if (name.equals(FIELD_NAME_CAPTION_LOWCASE)){
            // Search-only field, not stored.
        } else if (name.equals(DbItemVideos.FIELD_NAME_USER)){
            mUser = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_URL)){
            mUrl = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_SIZE)){
            mSize = ConvertUtils.parseLong(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_DURATION)){
            // The int cast keeps only the low 32 bits of the parsed long.
            mDuration = (int)ConvertUtils.parseLong(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_URL_THUMBNAIL)){
            mUrlThumbnail = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_POSTED)){
            mPostedWhen = ConvertUtils.parseDateTime(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_SCORE_SUM)){
            mScoreSum = ConvertUtils.parseLong(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_SCORE_COUNT)){
            mScoreCount = ConvertUtils.parseLong(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_DOWNLOADED)){
            mDownloaded = ConvertUtils.parseLong(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_CHECKED)){
            mChecked = ConvertUtils.parseBoolean(value);
        } else if (name.equals(DbItemVideos.FIELD_NAME_ADV_TEXT)){
            mAdvText = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_ADV_LINK)){
            mAdvLink = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_CHECK_SUM)){
            mCheckSum = ConvertUtils.parseLong(value);
        }else if (name.equals(DbItemVideos.FIELD_NAME_APP_VERSION)){
            mAppVersion = value;
        } else if (name.equals(DbItemVideos.FIELD_NAME_COUNTRY)){
            mCountry = value;
        }
    }

    /**
     * Gives the new record an id from ConvertUtils.newId, the current time as posted time and the
     * running app version. Scores, downloads and checksum flags keep their defaults: zero, false
     * and null tags.
     */
    public static DbItemVideos insertNewItem(String deviceId, String caption, String user,
                                             String url, long size, int duration,
                                             String urlThumbnail, long checkSum, String country){
        DbItemVideos itemVideos = new DbItemVideos();

        itemVideos.mId = ConvertUtils.newId();
        itemVideos.mDeviceId = deviceId;
        itemVideos.mCaption = caption;
        itemVideos.mUser = user;
        itemVideos.mUrl = url;
        itemVideos.mSize = size;
        itemVideos.mDuration = duration;
        itemVideos.mUrlThumbnail = urlThumbnail;
        itemVideos.mPostedWhen = System.currentTimeMillis();
        itemVideos.mCheckSum = checkSum;
        itemVideos.mAppVersion = FirstRunTracker.getVersionName();
        itemVideos.mCountry = country;

        return itemVideos;
    }

    /**
     * Lowers only the vote count and leaves the sum as it is.
     */
    public void decrementScoreCount(){
        mScoreCount--;
    }

    String getAdvLink() {
        return mAdvLink;
    }

    String getAdvText() {
        return mAdvText;
    }

    public String getCaption() {
        return mCaption;
    }

    public long getCheckSum() {
        return mCheckSum;
    }

    public String getCountryCode(){
        return mCountry;
    }

    public String getDeviceId(){
        return mDeviceId;
    }

    public long getDownloaded(){
        return mDownloaded;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getId() {
        return mId;
    }

    public String getPathToThumbnail() {
        return mUrlThumbnail;
    }

    public String getPathToVideo() {
        return mUrl;
    }

    public long getPostedData(){
        return mPostedWhen;
    }

    public long getScoreCount() {
        return mScoreCount;
    }

    public long getScoreSum() {
        return mScoreSum;
    }

    public long getSize(){
        return mSize;
    }

    /**
     * Returns the internal array itself, so a caller that changes its elements changes this
     * record.
     */
    public String[] getTags(){
        return mTags;
    }

    public String getUser(){
        return mUser;
    }

    public void incrementDownloaded(){
        mDownloaded++;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setAdvLink(String linkText) {
        mAdvLink = linkText;
    }

    public void setAdvText(String text) {
        mAdvText = text;
    }

    public void setCheckSum(long value) {
        mCheckSum = value;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * Records a new vote. Example: score 4 on sum 10 and count 3 gives sum 14 and count 4.
     */
    public void setScore(int score){
        mScoreSum += score;
        mScoreCount++;
    }

    public void setTags(String[] tags){
        mTags = tags;
    }

    /**
     * mTags is concatenated as an array, so the output shows its reference and not its labels.
     */
    @Override
    public String toString() {
        return "mId: " + mId +
                " mDeviceId: " + mDeviceId +
                " mCaption: " + mCaption +
                " mUser: " + mUser +
                " mUrl: " + mUrl +
                " mSize: " + mSize +
                " mDuration: " + mDuration +
                " mUrlThumbnail: " + mUrlThumbnail +
                " mPostedWhen: " + mPostedWhen +
                " mScoreSum: " + mScoreSum +
                " mScoreCount: " + mScoreCount +
                " mDownloaded: " + mDownloaded +
                " mChecked: " + mChecked +
                " mTags: " + mTags +
                " mAdvText: " + mAdvText +
                " mAdvLink: " + mAdvLink +
                " mCheckSum: " + mCheckSum +
                " mAppVersion: " + mAppVersion +
                " mCountry: " + mCountry;
    }

    /**
     * Changes the sum without counting a vote. Example: sum 14, count 4 and updateScore(-2) give
     * sum 12, count 4.
     */
    public void updateScore(int score) {
        mScoreSum += score;
    }
}
