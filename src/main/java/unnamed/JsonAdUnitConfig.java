/*
 * AdUnitConfig built either from a name, a single type and an id, or from a JSON object with
 * "name", "type" and "id" strings; a missing key throws JSONException to the caller.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.mitarex.avesha.vcicore.ads.AdType;

final class JsonAdUnitConfig implements AdUnitConfig {
    private final String name;
    private final Set<AdType> adTypes;
    private final String id;
    
    JsonAdUnitConfig(@NonNull String name, @NonNull AdType type, @NonNull String id) {
        this.name = name;
        this.adTypes = new HashSet<>(1);
        this.adTypes.add(type);
        this.id = id;
    }
    
    JsonAdUnitConfig(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        adTypes = parseAdTypes(jsonObject.getString("type"));
        id = jsonObject.getString("id");
    }
    
    /**
     * Splits on commas without trimming, so "Banner,RewardedVideo" yields both types but "Banner,
     * Interstitial" drops " Interstitial"; each unknown name is logged and skipped, so input with
     * no valid name gives an empty set.
     */
    private static Set<AdType> parseAdTypes(String adTypesString) {
        final String[] adTypes = adTypesString.split(",");
        
        final Set<AdType> set = new HashSet<>(adTypes.length);
        for(final String adType : adTypes) {
            try {
                set.add(AdType.valueOf(adType));
            } catch(final IllegalArgumentException e) {
                LogUtils.logError(e);
            }
        }
        
        return set;
    }
    
    @Override
    @NonNull
    public String getName() {
        return name;
    }
    
    @Override
    @NonNull
    public Set<AdType> getAdTypes() {
        return adTypes;
    }
    
    @Override
    @NonNull
    public String getId() {
        return id;
    }
}
