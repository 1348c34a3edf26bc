package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize (Google Mobile Ads SDK, not served): a banner's height in dp; the
 * width follows the screen.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
