/*
 * Dagger factory that builds a FirebaseAnalyticsTracker from a Context and a Logger provider,
 * creating a new tracker on every get.
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FirebaseAnalyticsTrackerFactory implements Factory<FirebaseAnalyticsTracker> {

    private final Provider<Context> contextProvider;
    private final Provider<Logger> loggerProvider;

    public FirebaseAnalyticsTrackerFactory(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
        this.contextProvider = contextProvider;
        this.loggerProvider = loggerProvider;
    }

    public static FirebaseAnalyticsTrackerFactory create(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
        return new FirebaseAnalyticsTrackerFactory(contextProvider, loggerProvider);
    }

    @Override
    public FirebaseAnalyticsTracker get() {
        return createTracker();
    }

    public FirebaseAnalyticsTracker createTracker() {
        // DoubleCheck wraps the logger provider, so each tracker creates its Logger on first use
        // and reuses that one instance afterwards, instead of asking the underlying provider on
        // every non-fatal call.
        return new FirebaseAnalyticsTracker(
                contextProvider.get(), DoubleCheck.provider(loggerProvider)
        );
    }
}
