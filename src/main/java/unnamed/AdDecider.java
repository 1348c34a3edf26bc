/*
 * Declares the ad display decisions, each available as an immediate boolean or as an RxJava
 * Observable.
 */
package unnamed;

import org.mitarex.avesha.vcicore.ads.Ad;

import io.reactivex.Observable;

public interface AdDecider {
    Observable<Boolean> shouldShow(AdRequestPolicy policy);
    boolean isEnabled();
    boolean canShow(Ad ad);
    Observable<Boolean> observeEnabled();
    Observable<Boolean> observeCanShow(Ad ad);
}
