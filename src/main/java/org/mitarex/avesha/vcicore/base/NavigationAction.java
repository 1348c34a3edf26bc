package org.mitarex.avesha.vcicore.base;

import org.mitarex.avesha.ui.widget.IActionItem;
import org.mitarex.avesha.videocallid.R;

/**
 * The main screen's drawer destinations. The drawer keys its items by getId(), which is the
 * ordinal. Items without an icon (0) are the drawer's secondary items.
 */
public enum NavigationAction implements IActionItem {
    Contacts(R.string.nav_contacts, R.drawable.ic_nav_contacts),
    Groups(R.string.nav_groups, R.drawable.ic_nav_groups),
    Default(R.string.nav_default, R.drawable.ic_nav_default),
    VideoStore(R.string.nav_video_store, R.drawable.ic_nav_video_store),
    Subscription(R.string.nav_subscription, R.drawable.ic_nav_subscription),
    InCallThemeWizard(R.string.nav_incall_theme_wizard, 0),
    Settings(R.string.nav_settings, 0),
    Profile(R.string.nav_profile, 0);

    private final int titleResId;
    private final int iconResId;

    NavigationAction(int titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    @Override
    public long getId() {
        return ordinal();
    }

    @Override
    public int getTitleResId() {
        return titleResId;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }
}
