package unnamed;

import org.mitarex.avesha.vcicore.ads.Ad;

/**
 * Maps an Ad to its observeCanShow result. Any input that is not an Ad throws ClassCastException.
 */
public final class AdEligibilityMapper implements buo {
    private final AdDecider eligibility;

    private AdEligibilityMapper(AdDecider eligibility) {
        this.eligibility = eligibility;
    }

    public static buo create(AdDecider eligibility) {
        return new AdEligibilityMapper(eligibility);
    }

    @Override public Object a(Object ad) {
        return eligibility.observeCanShow((Ad) ad);
    }
}
