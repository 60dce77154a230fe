/*
 * Starts the app through AppStart under Robolectric and checks MainApplication's tracker cache. It
 * expects start-up to leave an APP_TRACKER entry in mTrackers, getTracker to return that same
 * instance for its name, and getTracker to return a different one for GLOBAL_TRACKER.
 */
package com.lanvilia.dmfa.main;

import com.google.android.gms.analytics.Tracker;
import com.lanvilia.dmfa.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest
{
    @Test
    public void startMakesTheAppTrackerAndGetTrackerAnswersOneTrackerPerName() throws Exception
    {
        // the manifest's application class
        MainApplication application = (MainApplication) AppStart.start().get().getApplication();
        Tracker tracker = application.mTrackers.get(MainApplication.TrackerName.APP_TRACKER);
        assertNotNull(tracker);
        // assertSame, not assertEquals: asking again for the same name must return the stored
        // tracker, not a newly built one.
        assertSame(tracker, application.getTracker(MainApplication.TrackerName.APP_TRACKER));
        assertNotSame(tracker, application.getTracker(MainApplication.TrackerName.GLOBAL_TRACKER));
    }
}
