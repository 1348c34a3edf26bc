/*
 * Callbacks an AdInstance reports through: a load, a reward with an amount, an error with an
 * AdErrorCode, an open and a close.
 */
package unnamed;

import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.ads.AdErrorCode;

public interface AdInstanceListener {
    void onAdLoaded(@NonNull AdInstance adInstance);

    void onReward(@NonNull AdInstance adInstance, int amount);

    void onAdError(@NonNull AdInstance adInstance, @NonNull AdErrorCode adErrorCode);

    void onAdOpened(@NonNull AdInstance adInstance);

    void onAdClosed(@NonNull AdInstance adInstance);

    /**
     * Does nothing for each of the five events, so subclasses such as AdLoadSingle and
     * AdRewardGranter override only the ones they react to.
     */
    class EmptyAdListener implements AdInstanceListener {
        @Override
        public void onAdLoaded(@NonNull AdInstance adInstance) {
        }

        @Override
        public void onReward(@NonNull AdInstance adInstance, int amount) {
        }

        @Override
        public void onAdError(@NonNull AdInstance adInstance, @NonNull AdErrorCode adErrorCode) {
        }

        @Override
        public void onAdOpened(@NonNull AdInstance adInstance) {
        }

        @Override
        public void onAdClosed(@NonNull AdInstance adInstance) {
        }
    }
}
