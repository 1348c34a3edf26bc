/*
 * Contract for a non-null token, an availability flag and a QuotaCounterApi store.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface TokenStore {

    @NonNull
    String getToken();
    boolean isAvailable();
    QuotaCounterApi getStorage();

}
