/*
 * Builds Google Analytics trackers lazily and caches one per TrackerName key, so repeated lookups
 * with the same key return the same Tracker.
 */
package com.lanvilia.dmfa.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import idm.full.downloader.download.manager.R;

import java.util.HashMap;

public class MainApplication extends Application {
    public static int GENERAL_TRACKER;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * Cache of built trackers, filled only by getTracker and guarded by its lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads asking for the same key cannot both miss the cache and build
     * separate trackers. Every key gets a tracker built from the same tracking id resource and the
     * same settings, so the keys differ only in which cached instance they return.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
            tracker.enableAdvertisingIdCollection(true);
            // With automatic activity tracking off, screens are reported only when callers send
            // hits themselves.
            tracker.enableAutoActivityTracking(false);
            tracker.enableExceptionReporting(true);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
