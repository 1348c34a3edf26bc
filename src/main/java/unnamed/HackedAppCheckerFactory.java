package unnamed;

import android.content.Context;

/**
 * Reads each provider anew on every call and builds a fresh HackedAppChecker.
 */
public final class HackedAppCheckerFactory implements bpt<HackedAppChecker> {
    private final bwe<Context> contextProvider;
    private final bwe<RemoteConfig> settingsProvider;
    private final bwe<AnalyticsLogger> analyticsProvider;

    public HackedAppCheckerFactory(bwe<Context> contextProvider, bwe<RemoteConfig> settingsProvider, bwe<AnalyticsLogger> analyticsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public Object a() {
        return newChecker();
    }

    public static HackedAppCheckerFactory create(bwe<Context> contextProvider, bwe<RemoteConfig> settingsProvider, bwe<AnalyticsLogger> analyticsProvider) {
        return new HackedAppCheckerFactory(contextProvider, settingsProvider, analyticsProvider);
    }

    public HackedAppChecker newChecker() {
        return new HackedAppChecker(contextProvider.a(), settingsProvider.a(), analyticsProvider.a());
    }
}
