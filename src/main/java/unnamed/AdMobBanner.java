/*
 * Places an AdMob smart banner into a container of a host layout and forwards its ad events to the
 * listener kept by the base class. loadInto() subscribes to the enabled stream. On every emission
 * it tears down any previous AdView, looks the container up again and hides it; when the value is
 * true it adds a newly built AdView and starts loading it. The shared adListener shows the
 * container on a successful load and hides it on failure, so the banner appears only once an ad
 * has arrived. onDestroy() disposes the subscription and destroys the current AdView. The
 * adContainer field is shared by the subscriber, the listener and onDestroy.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.mitarex.avesha.vcicore.ads.Ad;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Banner whose AdView is rebuilt in a host container on each emission of the enabled stream.
 * show() does nothing and isLoaded() always returns false.
 */
final class AdMobBanner extends AdBannerBase {
    private static final String TAG = "cba";
    /**
     * Holds the container found by the last emission. It is null before loadInto() emits, after
     * onDestroy(), or when the id is not found in the host layout.
     */
    private ViewGroup adContainer;
    private final Observable<Boolean> enabledStream;
    /**
     * Only one subscription is kept: loadInto() disposes the previous one before it subscribes
     * again.
     */
    private Disposable loadSubscription;

    AdMobBanner(Context context, @NonNull Ad ad,
                @NonNull AdUnitIdResolver reporter,
                @NonNull AdInstanceListener eventHandler,
                @NonNull Observable<Boolean> enabledStream) {
        super(context, ad, reporter, eventHandler);
        this.enabledStream = enabledStream;
    }

    private Observable<Boolean> getEnabledStream() {
        return enabledStream;
    }

    private void disposeLoad() {
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    /**
     * Destroys the first child only when it is an AdView, after detaching the listener so that no
     * callback arrives for a discarded view. It then empties the container and forgets it.
     */
    private void clearContainer() {
        if (adContainer != null) {
            if (adContainer.getChildCount() > 0) {
                View view = adContainer.getChildAt(0);
                if (view instanceof AdView) {
                    AdView adView = (AdView) view;
                    adView.setAdListener(null);
                    adView.destroy();
                }
            }
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    /**
     * Each AdView uses the smart banner size and the ad unit id the resolver returns for this
     * banner's Ad.
     */
    private AdView createAdView() {
        AdView adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getReporter().getAdUnitId(getAd()));
        return adView;
    }

    @Override
    public void onDestroy(@NonNull Context context) {
        super.onDestroy(context);
        // The subscription is disposed before the views are cleared, so a later emission cannot
        // rebuild an AdView after destruction.
        disposeLoad();
        clearContainer();
    }

    @Override
    public void show() {
        // Everything happens in the loadInto() method.
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    /**
     * One listener instance is shared by every AdView this banner creates. Its callbacks report
     * through AdMobBanner.this and act on whatever adContainer is current.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            getEventHandler().onAdClosed(AdMobBanner.this);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // AdErrorMapper converts the AdMob error code before it reaches the event handler.
            getEventHandler().onAdError(AdMobBanner.this, AdErrorMapper.toAdErrorCode(errorCode));
            if (adContainer != null)
                adContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            getEventHandler().onAdLoaded(AdMobBanner.this);
            if (adContainer != null)
                adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            getEventHandler().onAdOpened(AdMobBanner.this);
            // Opening the ad also reports a reward equal to the Ad's per-click amount.
            getEventHandler().onReward(AdMobBanner.this, getAd().getRewardPerClick());
        }
    };

    /**
     * Can be called again: each call replaces the earlier subscription. The host layout is
     * searched for containerId anew on every emission.
     */
    void loadInto(@NonNull View hostLayout, final @IdRes int containerId) {
        disposeLoad();
        loadSubscription = getEnabledStream()
                .subscribeOn(Schedulers.io())
                // The container's views are changed here, so on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((enabled) -> {
                    clearContainer();
                    // findViewById may return null, and then nothing is shown for this emission.
                    this.adContainer = (ViewGroup) hostLayout.findViewById(containerId);
                    if (this.adContainer != null) {
                        // The container stays hidden until onAdLoaded makes it visible, so a false
                        // emission leaves it hidden and empty.
                        this.adContainer.setVisibility(View.GONE);
                        this.adContainer.removeAllViews();
                        if (enabled) {
                            AdView adView = createAdView();
                            adView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            adView.setAdListener(adListener);
                            // Loading starts before the view is attached, using the request from
                            // buildRequest() with its test devices.
                            adView.loadAd(buildRequest());
                            this.adContainer.addView(adView);
                        }
                    }
                });
    }
}
