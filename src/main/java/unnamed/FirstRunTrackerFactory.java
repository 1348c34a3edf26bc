package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provider that builds a new tracker on every call. Each build reads the context provider again.
 */
public final class FirstRunTrackerFactory implements Factory<FirstRunTracker> {

    private final Provider<Context> contextProvider;

    public FirstRunTrackerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FirstRunTrackerFactory create(Provider<Context> contextProvider) {
        return new FirstRunTrackerFactory(contextProvider);
    }

    @Override
    public FirstRunTracker get() {
        return createTracker();
    }

    public FirstRunTracker createTracker() {
        return new FirstRunTracker(contextProvider.get());
    }
}
