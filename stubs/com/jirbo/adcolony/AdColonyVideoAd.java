// Stand-in for the AdColony SDK's AdColonyVideoAd: a video ad for a zone that plays nothing.
package com.jirbo.adcolony;

public final class AdColonyVideoAd {

    private final String zoneId;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show() {
    }
}
