package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdType;

/**
 * Resolves ad unit ids either by ad type from AdUnitConfigProvider or by ad name from a loaded
 * AdUnitConfigLoader. Both paths return "" when nothing matches.
 */
public final class AdUnitIdResolver {
    private final boolean matchByType;
    private final Context context;
    private final AdUnitConfigProvider configStore;
    private final MetaDataReader configSource;

    private byb<AdUnitConfigLoader> cachedConfig = byb.a();

    AdUnitIdResolver(Context context, @NonNull MetaDataReader configSource, AdUnitConfigProvider configStore, boolean matchByType) {
        this.context = context;
        this.configSource = configSource;
        this.configStore = configStore;
        this.matchByType = matchByType;
    }

    /**
     * The first config with an equal, case-sensitive name wins.
     */
    private static byb<AdUnitConfig> findByName(List<AdUnitConfig> configs, String name) {
        for (AdUnitConfig c : configs) {
            if (c.getName().equals(name)) return byb.a(c);
        }
        return byb.a();
    }

    /**
     * The first config listing the type wins, so list order decides when several configs share a
     * type.
     */
    private static byb<AdUnitConfig> findByType(List<AdUnitConfig> configs, AdType type) {
        for (AdUnitConfig c : configs) {
            if (c.getAdTypes().contains(type)) return byb.a(c);
        }
        return byb.a();
    }

    /**
     * Loading is retried on every call until one succeeds. An IOException is logged and leaves the
     * cache empty, so callers get "".
     */
    private byb<AdUnitConfigLoader> loadConfig() {
        if (!cachedConfig.c()) {
            try {
                this.cachedConfig = byb.b(new AdUnitConfigLoader(context, this.configSource.initCiphers()));
            } catch (IOException e) {
                LogUtils.logError(e);
            }
        }

        return cachedConfig;
    }

    @NonNull
    public String getDefaultAdUnitId() {
        return loadConfig().a(AdUnitConfigLoader::getAppId).c("");
    }

    @NonNull
    public String getAdUnitId(@NonNull Ad ad) {
        // Type matching never loads AdUnitConfigLoader.
        if (matchByType) {
            return findByType(configStore.getAdUnits(), ad.getAdType()).a(AdUnitConfig::getId).c("");
        }
        return loadConfig()
                .a(c -> findByName(c.getAdUnitConfigs(), ad.getAdName()))
                .a(found -> found.c() ? found.b().getId() : "")
                .c("");
    }
}
