/*
 * Supplies a non-null list of AdUnitConfig entries.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.List;

public interface AdUnitConfigProvider {
    @NonNull List<AdUnitConfig> getAdUnits();
}
