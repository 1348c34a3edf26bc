package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * The KeyValueStore methods over a private SharedPreferences file of the given name. The file
 * keeps the version it was written with; opened with another version, it is cleared first.
 * Setters report whether the value was written.
 */
abstract class PreferencesStoreBase {
    private static final String VERSION_KEY = "store_version";

    private final SharedPreferences preferences;

    PreferencesStoreBase(@NonNull Context context, @NonNull String name, int version) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences.getInt(VERSION_KEY, version) != version) {
            preferences.edit().clear().commit();
        }
        preferences.edit().putInt(VERSION_KEY, version).commit();
    }

    public int getInt(@NonNull String pKey, int pDefValue) {
        return preferences.getInt(pKey, pDefValue);
    }

    public long getLong(@NonNull String pKey, long pDefValue) {
        return preferences.getLong(pKey, pDefValue);
    }

    public boolean getBoolean(@NonNull String pKey, boolean pDefValue) {
        return preferences.getBoolean(pKey, pDefValue);
    }

    public boolean setInt(@NonNull String pKey, int pValue) {
        return preferences.edit().putInt(pKey, pValue).commit();
    }

    public boolean setLong(@NonNull String pKey, long pValue) {
        return preferences.edit().putLong(pKey, pValue).commit();
    }

    public boolean setBoolean(@NonNull String pKey, boolean pValue) {
        return preferences.edit().putBoolean(pKey, pValue).commit();
    }
}
