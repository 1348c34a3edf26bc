/*
 * Format kinds of ad placements, assigned to each Ad constant.
 */
package org.mitarex.avesha.vcicore.ads;

public enum AdType {
    Banner, Interstitial, RewardedVideo
}
