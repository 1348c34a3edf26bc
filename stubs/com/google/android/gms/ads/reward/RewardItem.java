package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's RewardItem (Google Mobile Ads SDK, not served): the reward a watched video
 * grants.
 */
public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
