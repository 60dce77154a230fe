// Stand-in for the AdColony mediation adapter's AdColonyBundleBuilder: builds the network-extras
// Bundle holding the zone id that was set.
package com.jirbo.adcolony;

import android.os.Bundle;

public final class AdColonyBundleBuilder {

    private static String zoneId;

    private AdColonyBundleBuilder() {
    }

    public static void setZoneId(String zoneId) {
        AdColonyBundleBuilder.zoneId = zoneId;
    }

    public static Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putString("zone_id", zoneId);
        return bundle;
    }
}
