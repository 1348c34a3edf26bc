/*
 * Owns one controller per Ad and routes SDK events to listeners. Banners live in adControllers and
 * are placed by showBanner. Other formats are preloaded by loadAd into nonBannerControllers, and
 * showWithListener uses that controller or else takes one from adControllers. Every controller
 * reports through eventForwarder, which calls the app-wide listener and then the per-ad listener.
 * Lifecycle calls reach only controllers whose Context equals the given one.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mitarex.avesha.vcicore.ads.Ad;
import org.mitarex.avesha.vcicore.ads.AdErrorCode;
import org.mitarex.avesha.vcicore.ads.AdType;

public final class DefaultAdManager implements AdManager {

    private static final String TAG = "ccx";

    private final AdUnitIdResolver adUnitIdResolver;
    private final AdDecider eligibility;
    private final AdInstanceListener eventListener;

    /**
     * Keyed by Ad, so at most one controller per ad lives here, and it keeps the Context it was
     * created with.
     */
    private final Map<Ad, AdBannerBase> adControllers = Collections.synchronizedMap(new HashMap<>());
    /**
     * One listener per ad; registering again replaces the previous one.
     */
    private final Map<Ad, AdInstanceListener> listeners = new HashMap<>();
    private final Map<Ad, AdBannerBase> nonBannerControllers = Collections.synchronizedMap(new HashMap<>());
    /**
     * Shared by every rewarded video controller this manager creates.
     */
    private final RewardedVideoListenerHub rewardTracker = new RewardedVideoListenerHub();

    /**
     * For each of the five events, the app-wide listener is called before the per-ad one.
     */
    private AdInstanceListener eventForwarder = new AdInstanceListener() {
        @Override
        public void onAdLoaded(@NonNull AdInstance instance) {
            eventListener.onAdLoaded(instance);
            notifyListener(instance.getAd(), (client) -> client.onAdLoaded(instance));
        }

        @Override
        public void onReward(@NonNull AdInstance instance, int amount) {
            eventListener.onReward(instance, amount);
            notifyListener(instance.getAd(), (client) -> client.onReward(instance, amount));
        }

        @Override
        public void onAdError(@NonNull AdInstance instance, @NonNull AdErrorCode errorCode) {
            eventListener.onAdError(instance, errorCode);
            notifyListener(instance.getAd(), (client) -> client.onAdError(instance, errorCode));
        }

        @Override
        public void onAdOpened(@NonNull AdInstance instance) {
            eventListener.onAdOpened(instance);
            notifyListener(instance.getAd(), (client) -> client.onAdOpened(instance));
        }

        @Override
        public void onAdClosed(@NonNull AdInstance instance) {
            eventListener.onAdClosed(instance);
            notifyListener(instance.getAd(), (client) -> client.onAdClosed(instance));
        }
    };

    DefaultAdManager(Context context,
                     @NonNull AdUnitIdResolver adUnitIdResolver,
                     @NonNull AdDecider eligibility,
                     @NonNull AdInstanceListener eventListener) {
        this.adUnitIdResolver = adUnitIdResolver;
        this.eligibility = eligibility;
        this.eventListener = eventListener;
        // Calling the resolver here runs its config load during construction; if that load fails,
        // the id passed is an empty string.
        MobileAds.initialize(context, this.adUnitIdResolver.getDefaultAdUnitId());
    }

    private void forEachController(Context context, Map<Ad, AdBannerBase> controllers, ValueCallback<AdBannerBase> action) {
        // Iterates a copy, so an action that adds or removes controllers does not break the loop.
        Map<Ad, AdBannerBase> entries = new HashMap<>(controllers);
        for (Map.Entry<Ad, AdBannerBase> e : entries.entrySet()) {
            if (e.getValue().getContext().equals(context)) {
                action.accept(e.getValue());
            }
        }
    }

    private void notifyListener(@NonNull Ad ad, ValueCallback<AdInstanceListener> action) {
        // No-op when no listener is registered for the ad.
        AdInstanceListener adListener = listeners.get(ad);
        if (adListener != null) {
            action.accept(adListener);
        }
    }

    private void putListener(@NonNull Ad ad, @Nullable AdInstanceListener listener) {
        // A null listener leaves any earlier registration for that ad in place.
        if (listener != null) {
            listeners.put(ad, listener);
        }
    }

    private AdBannerBase getOrCreateController(Context context, Ad ad) {
        // Reuses an existing entry even when the given context differs from the one it was created
        // with.
        AdBannerBase controller = adControllers.get(ad);
        if (controller == null) {
            controller = createController(context, ad);
            adControllers.put(ad, controller);
        }
        return controller;
    }

    private AdBannerBase createController(Context context, Ad ad) {
        final AdType adType = ad.getAdType();
        switch (adType) {
            case RewardedVideo:
                return new RewardedVideoAdapter(context, ad, adUnitIdResolver, eventForwarder, rewardTracker);
            case Interstitial:
                return new InterstitialAdController(context, ad, adUnitIdResolver, eventForwarder);
            case Banner:
                // The banner receives the decider's observeCanShow stream for this ad.
                return new AdMobBanner(context, ad, adUnitIdResolver, eventForwarder, eligibility.observeCanShow(ad));
        }
        throw new IllegalArgumentException("AdType " + adType + " not supported");
    }

    private void removeControllersFor(Context context) {
        // Removes each adControllers entry bound to the context, along with the listener for its
        // ad, through the iterator so the map is not changed mid-loop.
        Iterator<Map.Entry<Ad, AdBannerBase>> iterator = adControllers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Ad, AdBannerBase> entry = iterator.next();
            if (entry.getValue().getContext().equals(context)) {
                iterator.remove();
                listeners.remove(entry.getKey());
            }
        }
    }

    @Override
    public void onDestroy(@NonNull Context context) {
        // Destroys the controllers before removing them; removing first would leave them
        // unreachable without their onDestroy call.
        forEachController(context, adControllers, (ad) -> ad.onDestroy(context));
        removeControllersFor(context);
    }

    @Override
    public void loadAd(@NonNull Context context, @NonNull Ad ad) {
        // Banners are ignored. Other types get one controller per ad, and show() starts a load,
        // which for an interstitial means a fresh InterstitialAd on every call.
        if (ad.getAdType() != AdType.Banner) {
            AdBannerBase controller = nonBannerControllers.get(ad);
            if (controller == null) {
                controller = createController(context, ad);
                nonBannerControllers.put(ad, controller);
            }
            controller.show();
        }
    }

    @Override
    public void showBanner(@NonNull Context context, @NonNull Ad ad, @NonNull View container, @IdRes int bannerContainerId) {
        if (ad.getAdType() == AdType.Banner) {
            // Every banner request is served by the Ad.MainBanner controller, whatever ad was
            // passed. The cast relies on createController returning an AdMobBanner for banner-type
            // ads.
            AdMobBanner controller = (AdMobBanner) getOrCreateController(context, Ad.MainBanner);
            controller.loadInto(container, bannerContainerId);
        }
    }

    @Override
    public void showWithListener(@NonNull Context context, @NonNull Ad ad, @Nullable AdInstanceListener eventListener) {
        if (ad.getAdType() == AdType.Banner) {
            return;
        }

        putListener(ad, eventListener);
        // Prefers the controller preloaded by loadAd; otherwise it comes from adControllers, where
        // it may be new and not yet loaded.
        AdBannerBase controller = nonBannerControllers.get(ad);
        if (controller == null) {
            controller = getOrCreateController(context, ad);
        }

        // Only these two controller types can be shown on request; any other controller is left
        // untouched.
        if (controller instanceof InterstitialAdController) {
            ((InterstitialAdController) controller).requestShow();
        } else if (controller instanceof RewardedVideoAdapter) {
            ((RewardedVideoAdapter) controller).requestShow();
        }
    }

    @Override
    public void removeListener(@NonNull Ad ad) {
        listeners.remove(ad);
    }

    @Override
    public void onPause(@NonNull Context context) {
        // Pause, resume and stop reach controllers in both maps.
        forEachController(context, adControllers, (ad) -> ad.onPause(context));
        forEachController(context, nonBannerControllers, (ad) -> ad.onPause(context));
    }

    @Override
    public boolean isAdLoaded(@NonNull Ad ad) {
        if (ad.getAdType() == AdType.Banner) {
            return false;
        }
        // Only preloaded controllers count, so an ad shown through showWithListener without loadAd
        // reports false.
        AdInstance controller = nonBannerControllers.get(ad);
        return controller != null && controller.isLoaded();
    }

    @Override
    public Optional<Ad> getDependencyAd(@NonNull Ad ad) {
        // The three ringtone rewarded videos depend on Ad.MainInterstitial; every other ad has no
        // dependency.
        switch (ad) {
            case ListRigtonesRewardedVideo:
            case StreamingViewRingtoneRewardedVideo:
            case DownloadRingtoneRewardedVideo:
                return Optional.of(Ad.MainInterstitial);
            default:
                return Optional.empty();
        }
    }

    @Override
    public void onResume(@NonNull Context context) {
        forEachController(context, adControllers, (ad) -> ad.onResume(context));
        forEachController(context, nonBannerControllers, (ad) -> ad.onResume(context));
    }

    @Override
    public void onStop(@NonNull Context context) {
        forEachController(context, adControllers, (ad) -> ad.onStop(context));
        forEachController(context, nonBannerControllers, (ad) -> ad.onStop(context));
    }
}
