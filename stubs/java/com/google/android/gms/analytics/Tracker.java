// Stand-in for Google Analytics' Tracker (play-services-analytics, not served):
// records the hits it is given instead of sending them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean exceptionReporting, advertisingIdCollection, autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        synchronized (hits) {
            hits.add(hit);
        }
    }

    /**
     * Only stores the flag; the real Tracker also installs an uncaught-exception reporter.
     */
    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
