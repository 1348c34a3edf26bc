/*
 * Defines the context-menu actions for a video contact, each pairing a title string resource with
 * an icon resource. getContextMenu picks a fixed, unmodifiable item list by contact type.
 * getSelectedItem rebuilds that same list and indexes it, so a clicked position maps back to the
 * right constant only when the shown list came from getContextMenu for the same contact. show
 * passes a list to AlertDialogFragment under CHOICE_DIALOG_ID.
 */
package org.mitarex.avesha.vcicore.base;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.IActionItem;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.videocallid.R;

public enum VContactContextMenu implements IActionItem {
  SelectVideo(R.string.action_pick_video, R.drawable.ic_action_video_gallery),
  CreateVideo(R.string.action_create_from_camera, R.drawable.ic_action_camera),
  PreviewVideo(R.string.action_preview_video, R.drawable.ic_action_preview),
  AdditionalOptions(R.string.action_additional_options, R.drawable.ic_action_tune),
  
  RemoveVideo(R.string.action_remove_video, R.drawable.ic_action_delete),
  
  ShowContactCard(R.string.action_show_contact_card, R.drawable.ic_action_contact_card),
  ShowMembers(R.string.action_group_members, R.drawable.ic_action_groups),
  
  Delete(R.string.action_delete, R.drawable.ic_action_delete),
  SelectPhoto(R.string.action_pick_photo, R.drawable.ic_action_pick_photo);
  
  /**
   * Taken from the class object's identity hash code, so the value can change between process
   * starts and should not be persisted.
   */
  public final static int CHOICE_DIALOG_ID = VContactContextMenu.class.hashCode();
  private final int mTitleResId;
  private final int mIconResId;
  
  private VContactContextMenu(int titleId, int iconId) {
    mTitleResId = titleId;
    mIconResId = iconId;
  }
  
  /**
   * Self and any unlisted type throw IllegalArgumentException, so callers must not pass Self
   * contacts.
   */
  public static List<IActionItem> getContextMenu(VContact contact) {
    switch (contact.getContactType()) {
    case Addressbook:
      return getContextMenuForContacts();
      
    case Group:
      return getContextMenuForGroups();
      
    case Default:
    case Unknown:
    case HiddenNumber:
      return getContextMenuForDefaultVideo();
      
    case Self:
      throw new IllegalArgumentException("'Self' type of video contact not supported in version 2.1");
      
    default:
      throw new IllegalArgumentException("Not supported by the type of contact");
    }
  }
  
  public static List<IActionItem> getContextMenuForContacts() {
    List<IActionItem> list = new ArrayList<IActionItem>(5);
    
    // The order of the adds is the order the menu shows, and it defines the positions
    // getSelectedItem resolves.
    list.add(SelectVideo);
    list.add(CreateVideo);
    list.add(SelectPhoto);
    list.add(PreviewVideo);
    list.add(AdditionalOptions);
    
    list.add(ShowContactCard);
    list.add(Delete);
    
    return Collections.unmodifiableList(list);
  }
  
  /**
   * Default, unknown and hidden-number contacts get RemoveVideo in place of CreateVideo, and have
   * no contact card and no Delete.
   */
  public static List<IActionItem> getContextMenuForDefaultVideo() {
    List<IActionItem> list = new ArrayList<IActionItem>(4);
    
    list.add(SelectVideo);
    list.add(SelectPhoto);
    list.add(PreviewVideo);
    list.add(RemoveVideo);
    list.add(AdditionalOptions);
    
    return Collections.unmodifiableList(list);
  }
  
  /**
   * Same order as the address-book list, with ShowMembers in place of ShowContactCard.
   */
  public static List<IActionItem> getContextMenuForGroups() {
    List<IActionItem> list = new ArrayList<IActionItem>(5);
    
    list.add(SelectVideo);
    list.add(CreateVideo);
    list.add(SelectPhoto);
    list.add(PreviewVideo);
    list.add(AdditionalOptions);
    
    list.add(ShowMembers);
    list.add(Delete);
    
    return Collections.unmodifiableList(list);
  }
  
  /**
   * getContextMenu never returns this list, because a Self contact throws before reaching it.
   */
  @Deprecated
  public static List<IActionItem> getContextMenuForSelf() {
    List<IActionItem> list = new ArrayList<IActionItem>(5);
    
    list.add(SelectVideo);
    list.add(CreateVideo);
    list.add(PreviewVideo);
    list.add(AdditionalOptions);
    list.add(RemoveVideo);
    
    return Collections.unmodifiableList(list);
  }
  
  /**
   * Example: for a Group contact, position 5 gives ShowMembers. A position outside the list throws
   * IndexOutOfBoundsException. The cast holds because every list contains only constants of this
   * enum.
   */
  public static VContactContextMenu getSelectedItem(VContact contact, int position) {
    return (VContactContextMenu) getContextMenu(contact).get(position);
  }
  
  public static void show(FragmentActivity activity, List<IActionItem> items) {
    AlertDialogFragment.showContextMenu(activity, CHOICE_DIALOG_ID, null, items, R.layout.context_menu_item);
  }
  
  @Override
  public int getIconResId() {
    return mIconResId;
  }
  
  @Override
  public long getId() {
    // The id is the ordinal, so reordering the constants changes every id.
    return ordinal();
  }
  
  @Override
  public int getTitleResId() {
    return mTitleResId;
  }
  
}
