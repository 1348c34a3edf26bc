/*
 * Contract, on top of the lifecycle callbacks, for loading ads, checking whether one is loaded,
 * placing a banner into a container view, showing an ad with an optional listener, removing that
 * listener and asking which ad another one depends on.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import org.mitarex.avesha.vcicore.ads.Ad;

public interface AdManager extends AdLifecycle {
    void loadAd(@NonNull Context context, @NonNull Ad ad);

    void removeListener(@NonNull Ad ad);

    boolean isAdLoaded(@NonNull Ad ad);

    Optional<Ad> getDependencyAd(@NonNull Ad ad);

    void showBanner(@NonNull Context context, @NonNull Ad ad, @NonNull View container, @IdRes int containerId);

    void showWithListener(@NonNull Context context, @NonNull Ad ad, @Nullable AdInstanceListener eventListener);
}
