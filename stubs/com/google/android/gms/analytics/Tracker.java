// Stand-in for Google Analytics' Tracker: keeps its tracking id and switches, and sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {

    private final String trackingId;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        this.autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        this.exceptionReporting = enabled;
    }
}
