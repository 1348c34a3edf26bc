/*
 * Lists each ad placement with its name string, its AdType and the reward amount deducted per use.
 * deductReward in AdHookAppEvents subtracts getRewardPerClick from the stored count when the ad
 * may be shown, so a stored count of 12 for DownloadRingtoneRewardedVideo becomes 7.
 */
package org.mitarex.avesha.vcicore.ads;

public enum Ad {
    MainBanner("main_banner", AdType.Banner, 1),
    MainInterstitial("main_interstitial", AdType.Interstitial, 2),
    ExtraInterstitial("extra_interstitial", AdType.Interstitial, 2),
    ListRigtonesRewardedVideo("list_video_ringtones", AdType.RewardedVideo, 5),
    DownloadRingtoneRewardedVideo("download_video", AdType.RewardedVideo, 5),
    StreamingViewRingtoneRewardedVideo("streaming_video_view", AdType.RewardedVideo, 5);

    private final String mAdName;
    private final AdType mAdType;
    private final int mRewardPerClick;

    Ad(String rewardName, AdType adType, int rewardPerClick) {
        mAdName = rewardName;
        mAdType = adType;
        mRewardPerClick = rewardPerClick;
    }

    public String getAdName() {
        return mAdName;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public int getRewardPerClick() {
        return mRewardPerClick;
    }
}
