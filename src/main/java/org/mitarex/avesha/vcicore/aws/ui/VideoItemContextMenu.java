/*
 * Defines the actions of a video item's context menu, each with a title and icon resource, and
 * builds the list for one item. getContextMenu chooses entries from the item's download state, the
 * current sort option and whether the user is authorized. show opens that list in a dialog
 * identified by CHOISE_DIALOG_ID.
 */
package org.mitarex.avesha.vcicore.aws.ui;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.IActionItem;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.videocallid.R;

public enum VideoItemContextMenu implements IActionItem {
  PreviewVideo(R.string.action_play_stream, R.drawable.ic_action_play_stream),
  DownloadVideo(R.string.action_download, R.drawable.ic_action_download),
  Rate(R.string.action_rate, R.drawable.ic_action_star),
  Like(R.string.action_like, R.drawable.ic_action_liked),
  SetAsVideoContact(R.string.action_assing_to_contact, R.drawable.ic_action_set_as);

  /**
   * Based on the identity hash of the class object, so it is fixed only for the life of the
   * process.
   */
  public static final int CHOISE_DIALOG_ID = VideoItemContextMenu.class.hashCode();

  private final int mTitleResId;
  private final int mIconResId;

  VideoItemContextMenu(int titleResId, int iconResId) {
    mTitleResId = titleResId;
    mIconResId = iconResId;
  }

  @Override
  public int getTitleResId() {
    return mTitleResId;
  }

  @Override
  public int getIconResId() {
    return mIconResId;
  }

  @Override
  public long getId() {
    // Ids follow declaration order, so reordering the constants changes each action's id.
    return ordinal();
  }

  /**
   * Preview always comes first. Download and SetAsVideoContact exclude each other by isLoadVideo,
   * and Rate and Like need authorization and a sort other than Liked. For example, a downloaded
   * video under the Liked sort gives just Preview and SetAsVideoContact. The returned list cannot
   * be modified.
   */
  public static List<IActionItem> getContextMenu(ItemVideo itemVideo, SortVideoOption sortVideoOption, boolean authorizationAws) {
    List<IActionItem> menus = new ArrayList<>(5);
    menus.add(PreviewVideo);

    if(!itemVideo.isLoadVideo()) {
      menus.add(DownloadVideo);
    }
    if(sortVideoOption != SortVideoOption.Liked && authorizationAws) {
      menus.add(Rate);
      menus.add(Like);
    }
    if(itemVideo.isLoadVideo()) {
      menus.add(SetAsVideoContact);
    }
    return Collections.unmodifiableList(menus);
  }

  public static void show(FragmentActivity activity, List<IActionItem> menuItems) {
    AlertDialogFragment.showContextMenu(activity, CHOISE_DIALOG_ID, null, menuItems, R.layout.context_menu_item);
  }
}
