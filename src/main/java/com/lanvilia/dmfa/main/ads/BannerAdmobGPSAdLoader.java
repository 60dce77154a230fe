package com.lanvilia.dmfa.main.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvilia.dmfa.main.structs.AD;

/**
 * Builds the AdView once and returns the same view on later calls, so the caller should add it to
 * only one parent.
 */
public class BannerAdmobGPSAdLoader implements IBannerAdLoader {

    AD appData;

    public BannerAdmobGPSAdLoader(AD appData)
    {
        this.appData = appData;
    }

    AdView adviv;

    @Override
    public View getBannerAdview() {

        // use ads
        if (adviv == null)
        {
            adviv = new AdView(appData.mActivity);
            adviv.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            // Test-device requests are built, so live ads depend on what the device id selects.
            adviv.setAdSize(AdSize.SMART_BANNER);
            adviv.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            adviv.loadAd(adRequest);


        }
        return adviv;
    }

    @Override
    public void onPause() {
        if (adviv != null)
            adviv.pause();
    }

    @Override
    public void onResume() {
        if (adviv != null)
            adviv.resume();
    }

    /**
     * Removes children and drops the listener before destroy so the view holds no callbacks
     * afterwards; never reset to null, so calling getBannerAdview after this returns the destroyed
     * view.
     */
    @Override
    public void onDestroy() {
        if (adviv != null) {
            adviv.removeAllViews();
            adviv.setAdListener(null);
            adviv.destroy();
        }
    }
}
