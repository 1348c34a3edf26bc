/*
 * Wraps the remote config service. The constructor applies settings and XML defaults, then starts
 * a fetch; each getter reads one named key, so values come from the defaults until a fetch has
 * succeeded and been activated. getAdAfterIncallRule combines three keys into an AdShowRule that
 * reports which ad to show, a cooldown and a reward count.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.videocallid.R;

public final class RemoteConfig {

    private static final String TAG = "clz";

    private final RemoteConfigService remoteConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public RemoteConfig(Context context, boolean useEmulator, boolean devMode) {
        // In dev mode the app services are initialized before the config singleton is obtained.
        if (devMode) {
            AppServices.initialize(context);
        }

        remoteConfig = RemoteConfigService.getInstance();
        remoteConfig.setConfigSettings(new ConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());
        // Defaults are set before the first fetch, so the getters have values from the start.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchConfig(null);
    }

    public void fetchConfig(@Nullable OnConfigFetchedListener listener) {
        // With developer mode off, as the constructor sets it, fetched values are cached for 12
        // hours, or 43200 seconds; developer mode drops the cache time to 0, so each fetch goes to
        // the server.
        long cacheTime = TimeUnit.HOURS.toSeconds(12);
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheTime = 0;
        }
        remoteConfig.fetch(cacheTime)
                .addOnCompleteListener(task -> {
                    // Only a successful fetch is activated; the listener, if one is given,
                    // receives the result either way.
                    if (task.isSuccessful()) {
                        remoteConfig.activate();
                    }

                    if (listener != null) {
                        listener.onFetched(task.isSuccessful());
                    }
                });
    }

    public boolean isPromptFillAtFirstStart() {
        return remoteConfig.getBoolean("prompt_fill_at_first_start");
    }

    public boolean isPerformanceProfilerEnabled() {
        return remoteConfig.getBoolean("enable_performance_profiler");
    }

    public boolean isIncallThemesEnabled() {
        return remoteConfig.getBoolean("show_incall_themes");
    }

    public boolean isExtPropsEnabled() {
        return remoteConfig.getBoolean("enable_ext_props");
    }

    public AdRequestPolicy getAdAfterIncallRule() {
        return new AdShowRule(remoteConfig.getString("show_ad_after_incall"),
                remoteConfig.getLong("ad_after_incall_delay_days"),
                remoteConfig.getLong("ad_after_incall_delay_reward"));
    }

    public interface OnConfigFetchedListener {

        void onFetched(boolean success);
    }

    public long getAdPaidActionReward() {
        return remoteConfig.getLong("ad_paid_action_reward");
    }

    static final class AdShowRule implements AdRequestPolicy {

        private Optional<Ad> ad;
        private long timeDelay;
        private long delayReward;

        /**
         * An unknown ad name makes Enum.valueOf throw IllegalArgumentException, which leaves the
         * ad empty and both numbers at 0.
         */
        AdShowRule(String adName, long timeDelayDay, long delayReward) {
            try {
                this.ad = Optional.of(Ad.valueOf(adName));
                // Days become milliseconds; for example, 2 days gives 172800000.
                this.timeDelay = TimeUnit.DAYS.toMillis(timeDelayDay);
                this.delayReward = delayReward;
            } catch (IllegalArgumentException e) {
                this.ad = Optional.empty();
            }

        }

        @Override
        public Optional<Ad> getAd() {
            return ad;
        }

        @Override
        public long getCooldownMillis() {
            return timeDelay;
        }

        @Override
        public long getMaxShownCount() {
            return delayReward;
        }

        @Override
        public String toString() {
            return "AdRemoteShowRuleImpl{" +
                    "mAd=" + ad +
                    ", mDelayReward=" + delayReward +
                    ", mTimeDelay=" + timeDelay +
                    '}';
        }
    }
}
