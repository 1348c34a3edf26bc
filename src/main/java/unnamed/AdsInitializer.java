/*
 * Turns the performance tracer singleton on or off from the remote config's profiler flag when an
 * instance is built.
 */
package unnamed;

public final class AdsInitializer {

    private final PerformanceTracer remoteConfigHelper;

    AdsInitializer(RemoteConfig remoteConfig) {
        this.remoteConfigHelper = PerformanceTracer.getInstance();

        this.remoteConfigHelper.setEnabled(remoteConfig.isPerformanceProfilerEnabled());
    }
}
