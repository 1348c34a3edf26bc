/*
 * Dagger factory that builds a new HackedAppChecker from the context, remote config and analytics
 * providers each time it is asked.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HackedAppCheckerFactory implements Factory<HackedAppChecker> {
    private final Provider<Context> contextProvider;
    private final Provider<RemoteConfig> settingsProvider;
    private final Provider<AnalyticsLogger> analyticsProvider;

    public HackedAppCheckerFactory(Provider<Context> contextProvider, Provider<RemoteConfig> settingsProvider, Provider<AnalyticsLogger> analyticsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public HackedAppChecker get() {
        // Nothing is cached, so each get call creates a fresh checker and reads every provider
        // again.
        return newChecker();
    }

    /**
     * Stores the three providers without calling them; they are resolved only in newChecker.
     */
    public static HackedAppCheckerFactory create(Provider<Context> contextProvider, Provider<RemoteConfig> settingsProvider, Provider<AnalyticsLogger> analyticsProvider) {
        return new HackedAppCheckerFactory(contextProvider, settingsProvider, analyticsProvider);
    }

    public HackedAppChecker newChecker() {
        return new HackedAppChecker(contextProvider.get(), settingsProvider.get(), analyticsProvider.get());
    }
}
