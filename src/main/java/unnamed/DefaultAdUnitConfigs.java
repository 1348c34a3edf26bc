/*
 * Fixed provider of three ad unit configs, a banner, an interstitial and a rewarded video, each
 * with one AdType.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mitarex.avesha.vcicore.ads.AdType;

public class DefaultAdUnitConfigs implements AdUnitConfigProvider {
    private static final List<AdUnitConfig> DEFAULT_AD_UNITS;

    static {
        final List<AdUnitConfig> list = new ArrayList<>(3);

        list.add(new JsonAdUnitConfig("test_banner", AdType.Banner, "ca-app-pub-3940256099942544/6300978111"));
        list.add(new JsonAdUnitConfig("test_interstitial", AdType.Interstitial, "ca-app-pub-3940256099942544/1033173712"));
        list.add(new JsonAdUnitConfig("test_rewarded_video", AdType.RewardedVideo, "ca-app-pub-3940256099942544/5224354917"));

        // Wrapped read-only once, and the same list is returned on every call, so a caller that
        // tries to add or remove gets an UnsupportedOperationException.
        DEFAULT_AD_UNITS = Collections.unmodifiableList(list);
    }

    @Override
    @NonNull
    public List<AdUnitConfig> getAdUnits() {
        return DEFAULT_AD_UNITS;
    }
}
