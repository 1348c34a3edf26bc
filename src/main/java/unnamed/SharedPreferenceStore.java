/*
 * Key-value store whose behavior comes entirely from PreferencesStoreBase, built with a name and a
 * version.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

class SharedPreferenceStore extends PreferencesStoreBase implements KeyValueStore {
    SharedPreferenceStore(@NonNull Context context, @NonNull String name, int version) {
        super(context, name, version);
    }
}
