/*
 * Holds a serializable snapshot of who is calling and how the in-call video screen should present
 * them. It is built either for a real incoming call, with the contact and address-book info looked
 * up by number, or as a preview of a stored contact with no ContactInfo, where fixed resource
 * strings fill in the name, number and label. The constructor decides once which video file
 * applies. The getters read the contact's VOptions on every call and return null for fields the
 * options hide. toBundle and fromBundle carry the object between components under the key
 * "caller-info".
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.AppPreferences;
import unnamed.ContactCache;
import unnamed.ContactUtils;
import unnamed.InCallController;
import unnamed.VideoThumbnails;

public final class CallerInfo implements Serializable {
  private static final long serialVersionUID = 8402299737677677636L;
  
  private final VContact mContact;
  private final ContactInfo mContactInfo;
  
  /**
   * Set only when a random file was picked. It then takes precedence in getVideoUri and forces a
   * start position of 0.
   */
  private String mRandomVideo;
  /**
   * Computed once in the constructor and not rechecked, so a file deleted later still reports
   * true.
   */
  private boolean mExistVideo;
  private final boolean mPreviewMode;
  
  private CallerInfo(VContact contact, ContactInfo contactInfo, boolean previewMode) {
    mContact = contact;
    mContactInfo = contactInfo;
    mPreviewMode = previewMode;
    
    checkVideoFile();
  }
  
  /**
   * Example: an Unknown contact with random video enabled gets a random file from the default
   * directory if pickRandomVideo finds one. Otherwise, as for Addressbook and Group contacts, the
   * result depends only on whether the contact's local URL names an existing file. An empty URL
   * leaves mExistVideo false.
   */
  private void checkVideoFile() {
    mExistVideo = false;
    
    // A random video is used only for the default, unknown and hidden number contacts
    ContactType type = mContact.getContactType();
    
    if ((type != ContactType.Default) && (type != ContactType.Unknown) && (type != ContactType.HiddenNumber)) {
      // Nothing
    }
    else {
      AppPreferences gate = AppPreferences.createInstance();
      
      if (gate.isUseRandomVideo()) {
        File dir = gate.getDefaultVideoDir();
        File file = VideoThumbnails.pickRandomVideo(dir);
        
        if (file != null) {
          mRandomVideo = file.getAbsolutePath();
          mExistVideo = true;
        }
      }
    }
    
    // Reached whenever random selection was skipped or yielded no file.
    if (mRandomVideo == null) {
      final String path = mContact.getLocalUrl();
      
      if (!TextUtils.isEmpty(path)) {
        mExistVideo = new File(path).exists();
      }
    }
  }
  
  /**
   * In preview, Addressbook gives the title, Default and Group give a fixed name, Unknown and
   * HiddenNumber give null, and Self throws. For a real call, a name comes back only when the
   * caller was found in the address book.
   */
  private CharSequence resolveDisplayName() {
    // For preview mode we will not obtain DisplayName from contact item,
    // but directly set it dependent on type of selected contact.
    
    if (isPreviewMode()) {
      ContactType type = mContact.getContactType();
      String displayName = null;
      
      if (type == ContactType.Addressbook) {
        displayName = mContact.getTitle();
      }
      else if ((type == ContactType.Default) || (type == ContactType.Group)) {
        displayName = App.getAppContext().getString(R.string.dummy_contact_name);
      }
      else if (type == ContactType.Self) {
        throw new IllegalArgumentException("'Self' type of video contact not supported in version 2.1");
      }
      
      return displayName;
    }
    
    String contactName = null;
    
    if (isFoundInAddressbook()) {
      contactName = mContactInfo.mDisplayName;
    }
    
    return contactName;
  }
  
  /**
   * Both conditions must hold: the ringer is silent or vibrating, and the contact's option asks to
   * mute the video ringtone.
   */
  private boolean isRingtoneMuted() {
    InCallController inCallController = AppComponentHolder.get().getInCallController();
    
    // The ringtone counts as muted only while the in-call controller is active and the contact
    // option asks for it.
    return inCallController.isRingerSilentOrVibrate() && mContact.getOptions().isMuteVideoRingtone();
  }
  
  /**
   * Any SQLException from the lookup propagates. pair.second may lack a contact, which
   * isFoundInAddressbook checks.
   */
  public static CallerInfo createOnIncomingCall(DBOpenHelper dbHelper, String phoneNumber)
      throws SQLException {
    Pair<VContact, ContactInfo> pair = ContactCache.getContact(dbHelper, phoneNumber);
    return new CallerInfo(pair.first, pair.second, false);
  }
  
  public static CallerInfo createPreview(DBOpenHelper dbHelper, VContact contact) throws SQLException {
    // Called first so the contact carries options, because the getters call methods on
    // getOptions() without a null check.
    VContact.setOptionsIfNeed(dbHelper, contact);
    return new CallerInfo(contact, null, true);
  }
  
  public static CallerInfo fromBundle(Bundle bundle) {
    // Returns null when the bundle has no "caller-info" entry.
    return (CallerInfo) bundle.getSerializable("caller-info");
  }
  
  public VContact getContact() {
    return mContact;
  }
  
  /**
   * Returns null when showing the contact is off. Otherwise the result is never empty, because it
   * falls back to the unknown-contact string.
   */
  public CharSequence getContactName() {
    CharSequence contactName = null;
    
    VOptions options = mContact.getOptions();
    
    if (options.isShowContact()) {
      contactName = resolveDisplayName();
      if (TextUtils.isEmpty(contactName)) {
        contactName = App.getAppContext().getString(R.string.unknown_contact);
      }
    }
    
    return contactName;
  }
  
  /**
   * Uses the address-book match's id, or for an Addressbook contact resolves the id from its
   * lookup key. An id of -1 or a disabled option gives null.
   */
  public Bitmap getContactPhoto(boolean largeIcon) {
    Bitmap icon = null;
    VOptions options = mContact.getOptions();
    
    if (options.isShowPhoto()) {
      final Context context = App.getAppContext();
      long contactId = -1;
      
      if (isFoundInAddressbook()) {
        contactId = mContactInfo.mContactId;
      }
      else if (mContact.getContactType() == ContactType.Addressbook) {
        contactId = ContactUtils.getContactIdByLookupKey(context.getContentResolver(), mContact.getContactLookup());
      }
      
      if (contactId != -1) {
        icon = ContactUtils.loadContactPhoto(context, contactId, largeIcon);
      }
    }
    
    return icon;
  }
  
  public InCallWindowStyle getInCallStyle() {
    return mContact.getOptions().getInCallStyle();
  }
  
  /**
   * Returns null when showing the number is off. Any ContactInfo number is used even if the
   * contact was not found. In preview, an Addressbook contact uses its first stored number.
   * Example: a preview HiddenNumber contact, or an Addressbook contact with no numbers, ends with
   * the private-number string.
   */
  public CharSequence getPhoneNumber() {
    CharSequence phoneNumber = null;
    VOptions options = mContact.getOptions();
    
    if (options.isShowNumber()) {
      final Context context = App.getAppContext();
      
      if (mContactInfo != null) {
        phoneNumber = mContactInfo.mPhoneNumber;
      }
      
      // For preview mode we will not obtain data from ContactInfo,
      // but directly set them dependent on type of selected contact.
      
      else if (isPreviewMode()) {
        ContactType type = mContact.getContactType();
        
        if (type == ContactType.Addressbook) {
          long id = ContactUtils.getContactIdByLookupKey(context.getContentResolver(), mContact.getContactLookup());
          if (id != -1) {
            List<String> nums = ContactUtils.getPhoneNumbers(context, id);
            if (nums.size() > 0) {
              phoneNumber = nums.get(0);
            }
          }
        }
        else if ((type == ContactType.Default) || (type == ContactType.Unknown) || (type == ContactType.Group)) {
          phoneNumber = context.getString(R.string.dummy_contact_phone_number);
        }
        else if (type == ContactType.Self) {
          throw new IllegalArgumentException("'Self' type of video contact not supported in version 2.1");
        }
      }
      if (TextUtils.isEmpty(phoneNumber)) {
        phoneNumber = context.getString(R.string.private_number);
      }
    }
    
    return phoneNumber;
  }
  
  /**
   * Gives the label only for an address-book match. In preview, Unknown and HiddenNumber get null
   * and every other type, Self included, gets the fixed label.
   */
  public CharSequence getPhoneType() {
    CharSequence phoneType = null;
    
    if (mContact.getOptions().isShowNumber()) {
      if (isFoundInAddressbook()) {
        phoneType = mContactInfo.mPhoneLabel;
      }
      
      else if (isPreviewMode()) {
        ContactType type = mContact.getContactType();
        
        if ((type == ContactType.HiddenNumber) || (type == ContactType.Unknown)) {
          // Nothing
        }
        else {
          Context context = App.getAppContext();
          phoneType = context.getString(R.string.dummy_contact_phone_label);
        }
      }
    }
    
    return phoneType;
  }
  
  /**
   * Returns null when the ringtone is muted or speech is off. Otherwise it returns the custom
   * speak text, or the display name when that text is empty.
   */
  public String getSpeakName() {
    VOptions options = mContact.getOptions();
    String text = null;
    
    if (!isRingtoneMuted() && options.isSpeak()) {
      text = options.getSpeakText();
      
      if (TextUtils.isEmpty(text)) {
        text = (String) resolveDisplayName();
      }
    }
    
    return text;
  }
  
  /**
   * A muted ringtone overrides the stored volume with 0.
   */
  public float getVideoSoundVolume() {
    VOptions options = mContact.getOptions();
    
    if (isRingtoneMuted()) {
      return 0;
    }
    
    return options.getVideoSoundVolume();
  }
  
  public int getVideoStartPos() {
    // A random video starts at 0, because the stored start position belongs to the contact's own
    // video.
    if (mRandomVideo != null) {
      return 0;
    }
    
    VOptions option = mContact.getOptions();
    
    return (int) option.getVideoStartPos();
  }
  
  /**
   * A random path wins over the contact's URL. Returns null when neither is set.
   */
  public Uri getVideoUri() {
    
    if (!TextUtils.isEmpty(mRandomVideo)) {
      return VideoThumbnails.parseUri(mRandomVideo);
    }
    
    String url = mContact.getLocalUrl();
    
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    
    return VideoThumbnails.parseUri(url);
  }
  
  public boolean isExistVideo() {
    return mExistVideo;
  }
  
  public boolean isFoundInAddressbook() {
    // Requires ContactInfo to exist and to report that the contact exists.
    return mContactInfo != null && mContactInfo.mContactExists;
  }
  
  public boolean isFullBrightness() {
    return mContact.getOptions().isFullBrightness();
  }
  
  public boolean isHideNavigationBar() {
    VOptions options = mContact.getOptions();
    // True only when the current in-call style supports hiding the navigation bar and the option
    // enables it.
    if (options.getInCallStyle().isSupportedOption(InCallWindowStyle.DependentOption.HideNavigationBar) &&
        options.isHideNavigationBar()) {
      return true;
    }
    return false;
  }
  
  public boolean isHideSystemBar() {
    VOptions options = mContact.getOptions();
    
    // True only when the style supports hiding the status bar and the option enables it.
    if (options.getInCallStyle().isSupportedOption(InCallWindowStyle.DependentOption.HideStatusBar) &&
        options.isHideSystemBar()) {
      return true;
    }
    return false;
  }
  
  public boolean isPreviewMode() {
    return mPreviewMode;
  }
  
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putSerializable("caller-info", this);
    return bundle;
  }
  
  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    text.append("[");
    text.append("Type").append("=").append(mContact != null ? mContact.getContactType() : "null");
    text.append(',');
    // Calls getVideoUri, so the text shows the random video when one was picked.
    text.append("Uri").append('=').append(getVideoUri());
    text.append(',');
    text.append("PreviewMode").append('=').append(isPreviewMode());
    
    text.append(']');
    return text.toString();
  }
}
