// Stand-in for Google Mobile Ads' InterstitialAd: fetches nothing; show() only counts and calls onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private static int shownCount;

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts the outcome to the main looper, so a listener set right after this call still hears it. */
    public void loadAd(AdRequest request) {
        AdRequest.deliver(() -> adListener);
    }

    public void show() {
        shownCount++;
        if (adListener != null)
            adListener.onAdOpened();
    }

    /** How many interstitials have been shown in this process, for tests. */
    public static int getShownCount() {
        return shownCount;
    }
}
