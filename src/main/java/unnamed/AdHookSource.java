/*
 * Supplies a stream of optional AdManager values to subscribers.
 */
package unnamed;

import io.reactivex.Observable;

public interface AdHookSource {
  Observable<Optional<AdManager>> observeAdManager();
}
