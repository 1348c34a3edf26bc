/*
 * Exposes one optional name; callers must handle a null result.
 */
package unnamed;

import android.support.annotation.Nullable;

public interface TokenSource {

    @Nullable
    String getName();

}
