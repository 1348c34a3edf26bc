/*
 * Describes one ad request: the optional ad, its cooldown in milliseconds and a maximum shown
 * count.
 */
package unnamed;

import org.mitarex.avesha.vcicore.ads.Ad;

public interface AdRequestPolicy {
    Optional<Ad> getAd();

    long getCooldownMillis();

    long getMaxShownCount();
}
