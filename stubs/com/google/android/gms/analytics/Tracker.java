package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v4's Tracker (not served). The analytics service is not rebuilt:
 * each hit goes to the device log under the tag "GoogleAnalytics".
 */
public class Tracker {
    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", String.valueOf(hit));
    }
}
