package com.lanvilia.dmfa.main;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest
{
    @Test
    public void getTrackerAnswersOneTrackerPerName()
    {
        // the manifest's application class
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = application.getTracker(MainApplication.TrackerName.APP_TRACKER);
        assertSame(tracker, application.getTracker(MainApplication.TrackerName.APP_TRACKER));
        assertNotSame(tracker, application.getTracker(MainApplication.TrackerName.GLOBAL_TRACKER));
    }
}
