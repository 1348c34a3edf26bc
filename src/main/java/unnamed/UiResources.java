/*
 * Returns layout and theme resource ids for popup menus and alert dialogs, choosing the dialog
 * theme by Android version.
 */
package unnamed;

import android.os.Build;

import org.mitarex.avesha.videocallid.R;

public final class UiResources {
    private UiResources() {

    }

    public static int getPopupMenuItemLayout() {
        return R.layout.popup_menu_item;
    }

    public static int getSingleChoiceItemLayout() {
        return R.layout.popup_menu_item_singlechoice;
    }

    public static int getAlertDialogTheme() {
        // Versions after KitKat use ThemeAlertDialog, and KitKat and older use AlertDialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return R.style.ThemeAlertDialog;
        } else {
            return R.style.AlertDialog;
        }
    }
}
