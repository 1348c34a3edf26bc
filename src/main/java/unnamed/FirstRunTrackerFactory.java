package unnamed;

import android.content.Context;

/**
 * Provider that builds a new tracker on every call. Each build reads the context provider again.
 */
public final class FirstRunTrackerFactory implements bpt<FirstRunTracker> {

    private final bwe<Context> contextProvider;

    public FirstRunTrackerFactory(bwe<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FirstRunTrackerFactory create(bwe<Context> contextProvider) {
        return new FirstRunTrackerFactory(contextProvider);
    }

    @Override
    public FirstRunTracker a() {
        return createTracker();
    }

    public FirstRunTracker createTracker() {
        return new FirstRunTracker(contextProvider.a());
    }
}
