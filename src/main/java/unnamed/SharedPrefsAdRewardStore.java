/*
 * AdRewardStore over a KeyValueStore named "AdUserRewardStorage", opened lazily on first access.
 * Reward counts are kept under the ad's name, and the agree flag under a key built from
 * "agree_show" and that name.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Locale;

import org.mitarex.avesha.vcicore.ads.Ad;

public final class SharedPrefsAdRewardStore implements AdRewardStore {
    private final Context context;

    private KeyValueStore storage;

    SharedPrefsAdRewardStore(Context context) {
        this.context = context;
    }

    private KeyValueStore getStorage() {
        if (storage == null) {
            storage = KeyValueStoreFactory.create(context, "AdUserRewardStorage", 1);
        }

        return storage;
    }

    private static String agreeShowKey(Ad ad) {
        // For an ad named "video" the key is "agree_show_video"; missing values read as 0 and
        // false in the getters below.
        return String.format(Locale.getDefault(), "%s_%s", "agree_show", ad.getAdName());
    }

    @Override
    public int getRewardCount(@NonNull Ad ad) {
        return getStorage().getInt(ad.getAdName(), 0);
    }

    @Override
    public void setRewardCount(@NonNull Ad ad, int newRewardCount) {
        getStorage().setInt(ad.getAdName(), newRewardCount);
    }

    @Override
    public void setAgreeShown(@NonNull Ad ad, boolean agreeShown) {
        getStorage().setBoolean(agreeShowKey(ad), agreeShown);
    }

    @Override
    public boolean isAgreeShown(@NonNull Ad ad) {
        return getStorage().getBoolean(agreeShowKey(ad), false);
    }
}
