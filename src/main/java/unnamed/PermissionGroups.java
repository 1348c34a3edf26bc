package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 获取权限组信息
 */
public final class PermissionGroups {
    private static final String TAG = "bxd";

    private PermissionGroups() {
    }

    /**
     * Null when the permission or its group can't be found.
     */
    @Nullable
    static PermissionGroupInfo getPermissionGroupInfo(PackageManager pm, @NonNull String permName) {
        try {
            PermissionInfo pi = pm.getPermissionInfo(permName, PackageManager.GET_META_DATA);
            return pm.getPermissionGroupInfo(pi.group, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Retrieve the icon for the group that a permission belongs to, looked up
     * in the resources of the "android" package.
     *
     * @param permName The name of the permission to retrieve group information
     *                 for.
     * @return The {@link Drawable} image for the group to which this permission
     * belongs, or null if the group or its icon can't be found.
     */
    @Nullable
    public static Drawable getPermissionGroupIcon(@NonNull Context context, @NonNull String permName) {
        PackageManager pm = context.getPackageManager();
        int resId = PermissionGroups.getPermissionGroupIconRes(pm, permName);
        // Zero means no group was found or the group has no icon. The id is resolved in the
        // "android" package's resources, so it is expected to belong to the framework.
        if (resId != 0) {
            try {
                Resources res = pm.getResourcesForApplication("android");
                return res.getDrawable(resId);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 0 stands for "no group found" or "no icon set".
     */
    private static int getPermissionGroupIconRes(PackageManager pm, String permName) {
        PermissionGroupInfo pgi = getPermissionGroupInfo(pm, permName);
        return pgi != null ? pgi.icon : 0;
    }

    /**
     * Retrieve the label for the group that a permission belongs to, looked up
     * in the resources of the "android" package.
     *
     * @param permName The name of the permission to retrieve group information
     *                 for.
     * @return The label of the group to which this permission belongs, or null
     * if the group can't be found.
     */
    @Nullable
    public static String getPermissionGroupLabel(@NonNull Context context, @NonNull String permName) {
        PackageManager pm = context.getPackageManager();
        PermissionGroupInfo pgi = getPermissionGroupInfo(pm, permName);
        if (pgi != null && pgi.labelRes != 0) {
            try {
                Resources res = pm.getResourcesForApplication("android");
                // As with the icon, labelRes is resolved in the "android" package's resources.
                return res.getString(pgi.labelRes);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }
}
