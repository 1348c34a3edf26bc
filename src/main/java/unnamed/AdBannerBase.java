/*
 * Provides the shared base for banner ad instances. It keeps the context, the Ad, the ad unit id
 * resolver and the event listener passed to its constructor, and subclasses reach them through
 * getters. buildRequest() assembles an AdRequest with the test devices registered. The four
 * lifecycle callbacks are empty, so a subclass overrides only the ones it needs.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;

import org.mitarex.avesha.vcicore.ads.Ad;

abstract class AdBannerBase implements AdInstance {
    private final Context context;
    private final Ad ad;
    /**
     * Subclasses call this resolver to get the ad unit id for getAd(), as AdMobBanner does when it
     * creates an AdView.
     */
    private final AdUnitIdResolver reporter;
    /**
     * Receives the loaded, opened, closed, error and reward callbacks that subclasses forward,
     * each with the instance passed as the source.
     */
    private final AdInstanceListener eventHandler;

    AdBannerBase(Context context, @NonNull Ad ad,
                 @NonNull AdUnitIdResolver reporter,
                 @NonNull AdInstanceListener eventHandler) {
        this.context = context;
        this.ad = ad;
        this.reporter = reporter;
        this.eventHandler = eventHandler;
    }

    public Context getContext() {
        return context;
    }

    @Override
    @NonNull
    public Ad getAd() {
        return ad;
    }

    protected AdUnitIdResolver getReporter() {
        return reporter;
    }

    protected AdInstanceListener getEventHandler() {
        return eventHandler;
    }

    protected AdRequest buildRequest() {
        // Every request registers test devices: one fixed id plus each id from
        // AdErrorMapper.getDeviceIds(). Those devices receive test ads.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        for (String deviceId : AdErrorMapper.getDeviceIds()) {
            builder.addTestDevice(deviceId);
        }

        return builder.build();
    }

    /**
     * The lifecycle hooks do nothing here. AdMobBanner overrides onDestroy to dispose its
     * subscription and release its view.
     */
    @Override
    public void onPause(@NonNull Context context) {
    }

    @Override
    public void onResume(@NonNull Context context) {
    }

    @Override
    public void onStop(@NonNull Context context) {
    }

    @Override
    public void onDestroy(@NonNull Context context) {
    }
}
