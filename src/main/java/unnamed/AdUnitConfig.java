/*
 * One ad unit's settings: a name, the set of AdTypes it covers, and an id.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.Set;

import org.mitarex.avesha.vcicore.ads.AdType;

interface AdUnitConfig {
    @NonNull
    String getName();
    
    @NonNull
    Set<AdType> getAdTypes();
    
    @NonNull
    String getId();
}
