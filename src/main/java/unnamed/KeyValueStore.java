/*
 * Typed key-value storage; every getter takes a fallback default and every setter returns a
 * success flag.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface KeyValueStore {

    int getInt(@NonNull String pKey, int pDefValue);

    long getLong(@NonNull String pKey, long pDefValue);

    boolean getBoolean(@NonNull String pKey, boolean pDefValue);

    boolean setInt(@NonNull String pKey, int pValue);

    boolean setLong(@NonNull String pKey, long pValue);

    boolean setBoolean(@NonNull String pKey, boolean pValue);
}
