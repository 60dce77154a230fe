/*
 * Shows AdColony video ads. The constructor configures AdColony from preferences (options, app id
 * and zone ids), and each getInterstatialView call shows a new video ad for the stored zone. Pause
 * and resume are forwarded to AdColony, and destroy does nothing.
 */
package com.lanvilia.dmfa.main.ads;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalAdcolonyAdLoader implements IInterstatitalAdLoader {


    AD appData;

    public InterstatitalAdcolonyAdLoader(AD appData)
    {
        this.appData = appData;
        AdColony.configure(this.appData.mActivity, this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_options", "version:4.40,store:google"), this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_appid", "YOUR_ADCOLONY_APP_ID"), this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));
    }

    @Override
    public void getInterstatialView() {

        // Nothing is shown while the activity is finishing.
        if (!appData.mActivity.isFinishing()) {
            // Reads the same preference key with the same default as the configure call, so the
            // zone shown is always one that was configured.
            AdColonyVideoAd videoAd = new AdColonyVideoAd(appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));
            videoAd.show();
        }
    }

    @Override
    public void onPause() {

        AdColony.pause();
    }

    @Override
    public void onResume() {

        AdColony.resume(appData.mActivity);
    }

    @Override
    public void onDestroy() {

    }
}
