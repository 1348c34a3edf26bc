/*
 * Adapts an AdDecider into an RxJava Function that turns each incoming Ad into that ad's
 * observeCanShow stream.
 */
package unnamed;

import org.mitarex.avesha.vcicore.ads.Ad;

import io.reactivex.functions.Function;

public final class AdEligibilityMapper implements Function<Object, Object> {
    private final AdDecider eligibility;

    private AdEligibilityMapper(AdDecider eligibility) {
        this.eligibility = eligibility;
    }

    public static Function<Object, Object> create(AdDecider eligibility) {
        return new AdEligibilityMapper(eligibility);
    }

    @Override public Object apply(Object ad) {
        // The input is cast to Ad, so any other object throws ClassCastException.
        return eligibility.observeCanShow((Ad) ad);
    }
}
