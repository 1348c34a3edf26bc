/*
 * An immutable row model (icon, description string resource, group label) that is built for
 * PermissionDescriptionView.build(). The Builder keys entries by description resource id, so
 * several permissions sharing one description collapse into a single row, and the first permission
 * added wins. Each row gets the permission group's icon tinted with the current icon color; when
 * there is no group icon, it gets a shared, already tinted default icon. Equality and hashing use
 * only descriptionResId, matching the Builder's key.
 */
package org.mitarex.avesha.ui.widget.permissions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mitarex.avesha.ui.utils.ThemeUtils;
import org.mitarex.avesha.videocallid.R;

import unnamed.PermissionGroups;

public final class PermissionInfo {

    public static class Builder {

        private final Context context;
        /**
         * Keyed by description string resource id, not by the permission string.
         */
        private final HashMap<Integer, PermissionInfo> infosByPermission;
        private final Drawable defaultIcon;
        private int iconColor;

        @SuppressLint("UseSparseArrays")
        public Builder(@NonNull Context context) {
            this.context = context;
            infosByPermission = new HashMap<>();
            // One drawable instance is shared by every entry that has no group icon.
            defaultIcon = context.getResources().getDrawable(R.drawable.ic_permission_folder_normal);

            // The initial color is the default color of the theme's textColorPrimary. setIconColor
            // tints the default icon at once.
            setIconColor(ThemeUtils.getColorStateListOrThrow(context, android.R.attr.textColorPrimary)
                    .getDefaultColor());
        }

        private void tintIcon(Drawable icon, int color) {
            // mutate() keeps the color filter from leaking into other drawables loaded from the
            // same resource.
            icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            int alpha = Color.alpha(color);
            // Alpha is applied only when it is above zero. For example, 0x80FFFFFF sets alpha 128,
            // while a fully transparent color leaves the drawable's alpha unchanged.
            if (alpha > 0)
                icon.setAlpha(alpha);
        }

        public Builder add(@NonNull String permission, int descriptionResId) {

            // When a description id is already present, this permission's icon and label are
            // ignored.
            if (!infosByPermission.containsKey(descriptionResId)) {
                Drawable icon = PermissionGroups.getPermissionGroupIcon(context, permission);

                // Only group icons are tinted here, using the color at the time of adding. Calling
                // setIconColor later does not retint them, but it does retint the shared default
                // icon.
                if (icon != null)
                    tintIcon(icon, iconColor);
                else
                    icon = defaultIcon;

                String groupLabel = PermissionGroups.getPermissionGroupLabel(context, permission);
                infosByPermission.put(descriptionResId, new PermissionInfo(icon, descriptionResId, groupLabel));
            }

            return this;
        }

        public Builder add(@NonNull String[] permissions, int descriptionResId) {

            for (String perm : permissions)
                add(perm, descriptionResId);

            return this;
        }

        /**
         * Parallel arrays: descriptionResIds must be at least as long as permissions, or an
         * ArrayIndexOutOfBoundsException is thrown.
         */
        public Builder add(@NonNull String[] permissions, int[] descriptionResIds) {

            for (int i = 0; i < permissions.length; ++i)
                add(permissions[i], descriptionResIds[i]);

            return this;
        }

        public List<PermissionInfo> create() {
            // The order follows HashMap iteration, not the order in which entries were added.
            return new ArrayList<>(infosByPermission.values());
        }

        public Builder setIconColor(@ColorInt int iconColor) {
            this.iconColor = iconColor;
            tintIcon(defaultIcon, this.iconColor);
            return this;
        }

    }

    public final Drawable icon;

    @StringRes
    public final int descriptionResId;

    @Nullable
    public final String groupLabel;

    private PermissionInfo(@NonNull Drawable icon,
                           @StringRes int descriptionResId,
                           @Nullable String groupLabel) {
        this.icon = icon;
        this.descriptionResId = descriptionResId;
        this.groupLabel = groupLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermissionInfo)) return false;

        PermissionInfo that = (PermissionInfo) o;

        // Icon and label are ignored, so two infos with the same description are equal.
        return descriptionResId == that.descriptionResId;

    }

    @Override
    public int hashCode() {
        return descriptionResId;
    }

}
