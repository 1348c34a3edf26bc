/*
 * Groups RxJava disposables under keys so that everything registered for one key can be disposed
 * together by dispatch.
 */
package unnamed;

import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A keyed callback source meant to simplify managing the subscribe/dispatch of multiple events.
 */
public final class KeyedEventHub<Lifecycle> {
    private final Map<Lifecycle,CompositeDisposable> callbacksByKey = new ConcurrentHashMap<Lifecycle,CompositeDisposable>();
    
    private boolean hasKey(@NonNull Lifecycle key) {
        return callbacksByKey.containsKey(key);
    }
    
    /**
     * clear() disposes every held disposable and empties the set but keeps it, so later
     * registrations for the same key still work; an unknown key does nothing.
     */
    public final void dispatch(@NonNull Lifecycle key) {
        if (hasKey(key)) {
            callbacksByKey.get(key).clear();
        }
    }
    
    public final void register(@NonNull Lifecycle key, @NonNull Disposable cb) {
        synchronized (callbacksByKey) {
            if (!hasKey(key)) {
                callbacksByKey.put(key, new CompositeDisposable());
            }
        }
        
        callbacksByKey.get(key).add(cb);
    }
}
