/*
 * Banner loader backed by a Google Mobile Ads AdView. The first getBannerAdview call creates the
 * view, sizes it and starts loading it, and later calls return that same instance. The lifecycle
 * methods forward pause, resume and destroy to the view once it exists, and do nothing before
 * then.
 */
package com.lanvilia.dmfa.main.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvilia.dmfa.main.structs.AD;

public class BannerAdmobGPSAdLoader implements IBannerAdLoader {

    AD appData;

    public BannerAdmobGPSAdLoader(AD appData)
    {
        this.appData = appData;
    }

    AdView adView;

    @Override
    public View getBannerAdview() {

        // use ads
        if (adView == null)
        {
            adView = new AdView(appData.mActivity);
            adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

            // The request registers a test device id, so that device is served test ads.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            adView.loadAd(adRequest);


        }
        return adView;
    }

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
            // Child views and the listener are released before destroy, so the destroyed view
            // keeps no reference to the anonymous listener.
            adView.removeAllViews();
            adView.setAdListener(null);
            adView.destroy();
        }
    }
}
