/*
 * Requests an AdMob interstitial with AdColony mediation extras. The constructor configures
 * AdColony from the same preferences as the plain AdColony loader. Each getInterstatialView call
 * on a live activity sets the zone on the AdColony bundle builder, attaches the built bundle to
 * the request for AdColonyAdapter, loads a new InterstitialAd, and shows it once loaded. A failed
 * load only reaches the superclass handler, so no fallback starts here.
 */
package com.lanvilia.dmfa.main.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalMediationAdmobAdcolonyAdLoader implements IInterstatitalAdLoader {

    AD appData;

    public InterstatitalMediationAdmobAdcolonyAdLoader(AD appData)
    {
        this.appData = appData;
        AdColony.configure(
                this.appData.mActivity,
                this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_options", "version:4.40,store:google"),
                this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_appid", "YOUR_ADCOLONY_APP_ID"),
                this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));
    }

    AdView adView;

    @Override
    public void getInterstatialView() {

        if (!appData.mActivity.isFinishing()) {
            final InterstitialAd interstitial = new InterstitialAd(appData.mActivity);
            interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

            // AdColonyBundleBuilder is used through static methods, so the zone id is set on
            // shared builder state. setZoneId must run before build() reads that state.
            AdColonyBundleBuilder.setZoneId(this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));
            Bundle bundle = AdColonyBundleBuilder.build();
            // The extras bundle is keyed by the adapter class, so it goes only to the AdColony
            // mediation adapter.
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdColonyAdapter.class, bundle).build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener()
            {
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    // Showing from the load callback means each request shows at most one ad.
                    interstitial.show();
                }
                public void onAdFailedToLoad(int errorCode)
                {
                    // Unlike the plain AdMob loader, a failure is not reported to the activity.
                    super.onAdFailedToLoad(errorCode);
                }
            });
        }
    }

    /**
     * adView is never assigned in this class, so pause, resume and destroy have no effect.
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
        if (adView != null)
            adView.destroy();
    }
}
