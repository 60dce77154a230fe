// Stand-in for the AdColony SDK's AdColony: keeps its configuration and talks to no one.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {

    private static String clientOptions;
    private static String appId;
    private static String[] zoneIds;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.clientOptions = clientOptions;
        AdColony.appId = appId;
        AdColony.zoneIds = zoneIds;
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
