package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for AdMob's MobileAds (Google Mobile Ads SDK, not served). The ad service is not
 * rebuilt: ads load at once without network (see InterstitialAd, AdView, RewardedVideoAd).
 */
public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    /** Nothing to set up without the network; the app id only names the account. */
    public static void initialize(Context context, String applicationId) {
    }

    /** One rewarded video ad for the process, as the SDK hands out. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null)
            rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
