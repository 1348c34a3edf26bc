/*
 * Runs a one-time migration hook when the stored version is below getLatestVersion. The check
 * happens during construction, and the version is stored under "app_version" in the private
 * "AppUpdater" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序升级时负责数据迁移的辅助类
 */
public abstract class VersionUpdater {
    private final Context context;

    protected VersionUpdater(Context context) {
        this.context = context.getApplicationContext();

        // Runs inside the constructor, so a subclass's getLatestVersion and onVersionChanged
        // execute before that subclass's own fields are initialised.
        checkVersion();
    }

    private void checkVersion() {
        SharedPreferences preferences = getPreferences();
        int curVersion = preferences.getInt("app_version", 0);
        int newVersion = getLatestVersion();
        // On a first run the stored value defaults to 0. For example, stored 3 and latest 5 give
        // onVersionChanged(3, 5). A lower latest version never rewrites the stored value.
        if (curVersion < newVersion) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("app_version", newVersion);
            // The new version is saved before the callback runs, so a migration that fails isn't
            // retried on the next start.
            editor.apply();
            onVersionChanged(curVersion, newVersion);
        }
    }

    /**
     * 返回最新的应用程序版本
     */
    public abstract int getLatestVersion();

    /**
     * 接受处理数据更新
     */
    protected abstract void onVersionChanged(int oldVersion, int newVersion);

    protected Context getContext() {
        return context;
    }

    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(
                "AppUpdater",
                Context.MODE_PRIVATE);
    }
}
