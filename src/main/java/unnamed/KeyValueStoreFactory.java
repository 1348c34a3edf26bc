/*
 * Chooses the KeyValueStore implementation.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

public final class KeyValueStoreFactory {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static boolean enabled = true;

    private KeyValueStoreFactory() {
    }

    @NonNull
    public static KeyValueStore create(@NonNull Context context, @NonNull String storeName,
                                       int version) {
        KeyValueStore store = null;
        // When enabled, a SharedPreferenceStore is tried first. Any exception from its constructor
        // is logged and the properties-file store is used instead, which is also what happens when
        // enabled is false.
        if (enabled) {
            try {
                store = new SharedPreferenceStore(context, storeName, version);
            } catch (Exception ex) {
                LogUtils.logError(ex);
            }
        }
        if (store == null) {
            store = new PropertiesStore(context, storeName);
        }
        return store;
    }
}
