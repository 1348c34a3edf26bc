package unnamed;

import android.content.Context;

/**
 * Each get builds a new tracker. No instance is kept here.
 */
public final class FirebaseAnalyticsTrackerFactory implements Factory<FirebaseAnalyticsTracker> {

    private final Provider2<Context> contextProvider;
    private final Provider2<Logger> loggerProvider;

    public FirebaseAnalyticsTrackerFactory(Provider2<Context> contextProvider, Provider2<Logger> loggerProvider) {
        this.contextProvider = contextProvider;
        this.loggerProvider = loggerProvider;
    }

    public static FirebaseAnalyticsTrackerFactory create(Provider2<Context> contextProvider, Provider2<Logger> loggerProvider) {
        return new FirebaseAnalyticsTrackerFactory(contextProvider, loggerProvider);
    }

    @Override
    public FirebaseAnalyticsTracker get() {
        return createTracker();
    }

    /**
     * The context is resolved now. The logger provider is wrapped and resolved only when
     * logNonFatal runs.
     */
    public FirebaseAnalyticsTracker createTracker() {
        return new FirebaseAnalyticsTracker(
                contextProvider.get(), DaggerHelpers.wrap(loggerProvider)
        );
    }
}
