/*
 * Ad that can be loaded and shown; it exposes its Ad and inherits the AdLifecycle callbacks.
 */
package unnamed;

import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.ads.Ad;

public interface AdInstance extends AdLifecycle {
    boolean isLoaded();

    void show();

    @NonNull
    Ad getAd();
}
