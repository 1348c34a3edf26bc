/*
 * Per-ad persistence of an accumulated reward count and of a boolean agree-shown flag.
 */
package unnamed;

import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.ads.Ad;

public interface AdRewardStore {
    int getRewardCount(@NonNull Ad ad);

    void setRewardCount(@NonNull Ad ad, int newRewardCount);

    void setAgreeShown(@NonNull Ad ad, boolean agreeShown);

    boolean isAgreeShown(@NonNull Ad ad);
}
