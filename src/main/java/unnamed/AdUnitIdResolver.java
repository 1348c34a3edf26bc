/*
 * Resolves AdMob ad unit ids for Ad values, plus the app id that DefaultAdManager passes to the
 * SDK. In type mode it picks the first unit config from the provider whose types include the ad's
 * type. Otherwise it looks units up by ad name in a config built once from the metadata reader's
 * output and cached. Every lookup that finds nothing returns an empty string.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdType;

public final class AdUnitIdResolver {
    private final boolean matchByType;
    private final Context context;
    private final AdUnitConfigProvider configStore;
    private final MetaDataReader configSource;

    /**
     * Stays empty until a load succeeds; a failed load leaves it empty, so the next call tries
     * again.
     */
    private Optional<AdUnitConfigLoader> cachedConfig = Optional.empty();

    AdUnitIdResolver(Context context, @NonNull MetaDataReader configSource, AdUnitConfigProvider configStore, boolean matchByType) {
        this.context = context;
        this.configSource = configSource;
        this.configStore = configStore;
        this.matchByType = matchByType;
    }

    private static Optional<AdUnitConfig> findByName(List<AdUnitConfig> configs, String name) {
        for (AdUnitConfig c : configs) {
            if (c.getName().equals(name)) return Optional.of(c);
        }
        return Optional.empty();
    }

    private static Optional<AdUnitConfig> findByType(List<AdUnitConfig> configs, AdType type) {
        for (AdUnitConfig c : configs) {
            if (c.getAdTypes().contains(type)) return Optional.of(c);
        }
        return Optional.empty();
    }

    private Optional<AdUnitConfigLoader> loadConfig() {
        if (!cachedConfig.isPresent()) {
            try {
                this.cachedConfig = Optional.of(new AdUnitConfigLoader(context, this.configSource.initCiphers()));
            } catch (IOException e) {
                // The exception is logged and swallowed, so callers get an empty Optional and fall
                // back to an empty string.
                LogUtils.logError(e);
            }
        }

        return cachedConfig;
    }

    @NonNull
    public String getDefaultAdUnitId() {
        return loadConfig().map(AdUnitConfigLoader::getAppId).orElse("");
    }

    @NonNull
    public String getAdUnitId(@NonNull Ad ad) {
        // Type mode reads the config provider on every call and never uses the cached loader.
        if (matchByType) {
            return findByType(configStore.getAdUnits(), ad.getAdType()).map(AdUnitConfig::getId).orElse("");
        }
        return loadConfig()
                .map(c -> findByName(c.getAdUnits(), ad.getAdName()))
                .map(found -> found.isPresent() ? found.get().getId() : "")
                .orElse("");
    }
}
