/*
 * Adds each reported reward amount to the stored count for its ad, doing the read and the write on
 * RxJava's io scheduler.
 */
package unnamed;

import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.ads.Ad;

import javax.inject.Provider;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public final class AdRewardGranter extends AdInstanceListener.EmptyAdListener {
    private static final String TAG = "cez";
    private Provider<AdRewardStore> rewardStorageProvider;

    AdRewardGranter(Provider<AdRewardStore> rewardStorageProvider) {
        this.rewardStorageProvider = rewardStorageProvider;
    }

    @Override
    public void onReward(@NonNull final AdInstance adInstance, final int amount) {
        Completable.fromAction(() -> {
            final Ad ad = adInstance.getAd();
            final AdRewardStore store = AdRewardGranter.this.rewardStorageProvider.get();

            // The lock is on the class, so increments from every granter instance run one at a
            // time; a stored 3 plus an amount of 5 gives 8, and the int sum wraps past
            // Integer.MAX_VALUE.
            synchronized (AdRewardGranter.class) {
                final int oldCount = store.getRewardCount(ad);

                store.setRewardCount(ad, oldCount + amount);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
