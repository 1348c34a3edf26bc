package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * What KeyedEventHub holds under one key: dispatch disposes everything added so far, and the set
 * takes new entries afterwards.
 */
final class CallbackSet {
    private final CompositeDisposable disposables = new CompositeDisposable();

    void add(Disposable disposable) {
        disposables.add(disposable);
    }

    void dispatch() {
        disposables.clear();
    }
}
