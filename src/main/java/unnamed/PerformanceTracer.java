package unnamed;

import com.google.firebase.perf.metrics.Trace;

/**
 * Starts the app's named performance traces. Remote config can switch the collection off
 * (AdsInitializer); a trace made while it is off is never started, so its stop() records nothing.
 */
public final class PerformanceTracer {
    private static final PerformanceTracer INSTANCE = new PerformanceTracer();

    private volatile boolean enabled = true;

    private PerformanceTracer() {
    }

    public static PerformanceTracer getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        if (INSTANCE.enabled) {
            trace.start();
        }
        return trace;
    }
}
