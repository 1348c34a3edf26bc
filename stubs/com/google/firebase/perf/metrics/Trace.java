package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for Firebase Performance's Trace (Firebase is not served): a named span that measures
 * the time from start() to stop() and writes it to the log instead of uploading it.
 */
public class Trace {
    private final String name;
    private long startMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    /**
     * A trace that was never started, or is already stopped, records nothing.
     */
    public void stop() {
        if (startMillis >= 0) {
            Log.d("Trace", name + ": " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
            startMillis = -1;
        }
    }
}
