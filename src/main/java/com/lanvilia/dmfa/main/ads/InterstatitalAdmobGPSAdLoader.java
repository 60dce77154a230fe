/*
 * Shows Google Mobile Ads interstitials. Each getInterstatialView call on a live activity creates
 * a new InterstitialAd, requests it, and shows it from the onAdLoaded callback. A failed load is
 * reported back to the activity.
 */
package com.lanvilia.dmfa.main.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalAdmobGPSAdLoader implements IInterstatitalAdLoader {

    AD appData;

    public InterstatitalAdmobGPSAdLoader(AD appData)
    {
        this.appData = appData;
    }

    AdView adView;

    @Override
    public void getInterstatialView() {
        if (!appData.mActivity.isFinishing()) {
            // Each call builds a new ad object, which stays reachable through the listener that
            // captures it and later shows it.
            final InterstitialAd interstitial = new InterstitialAd(appData.mActivity);
            interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it finishes loading, so no separate loaded check
                    // is needed.
                    interstitial.show();
                }

                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Passes interstatitalAdmob and interstatitalWeb to the activity. No retry
                    // happens in this class.
                    appData.mActivity.interstatitalNetworkFailed(AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkInterstatitalTypes.interstatitalWeb);
                }
            });
        }
    }

    /**
     * adView is never assigned here, so these lifecycle methods do nothing.
     */
    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.removeAllViews();
            adView.setAdListener(null);
            adView.destroy();
        }
    }
}
