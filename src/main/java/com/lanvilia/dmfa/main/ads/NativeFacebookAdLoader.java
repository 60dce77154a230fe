/*
 * Inflates a layout that contains an AdView and starts an AdMob request as soon as the loader is
 * built. getNativeAdview returns the whole inflated layout. When the ad loads, the activity's
 * nativeAdLoaded callback is invoked, and failures are only printed. Pause, resume and destroy are
 * forwarded to that AdView.
 */
package com.lanvilia.dmfa.main.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvilia.dmfa.main.structs.AD;

import idm.full.downloader.download.manager.R;

public class NativeFacebookAdLoader implements INativeAdLoader {

    AD appData;

    public NativeFacebookAdLoader(AD appData)
    {
        this.appData = appData;

        // use ads
        LayoutInflater inflater = LayoutInflater.from(appData.mActivity);
        // adLayout must be inflated before loadAdMobAd, which looks up the ad view inside it.
        adLayout = (RelativeLayout)inflater.inflate(R.layout.admob_big, null, false);

        loadAdMobAd(this.appData);

    }

    private AdView mAdView;

    private void loadAdMobAd(AD appData)
    {
        // R.layout.admob_big must contain R.id.ad, or mAdView is null and setAdListener throws.
        mAdView = (AdView) adLayout.findViewById(R.id.ad);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("***ADS LOADED");
                // The qualified this refers to the loader's field rather than the method parameter
                // of the same name. Both hold the same object, because the constructor passes its
                // own field.
                NativeFacebookAdLoader.this.appData.mActivity.nativeAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                System.out.println("***ADS NOT LOADED : " + errorCode);
            }

            @Override public void onAdOpened() {}
            @Override public void onAdLeftApplication() {}
            @Override public void onAdClosed() {}
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    RelativeLayout adLayout;
    private NativeAd nativeAd;

    @Override
    public View getNativeAdview() {
        // Returns the whole layout rather than only the AdView, so any surrounding views in
        // admob_big come with it.
        return adLayout;
    }

    private void loadNativeAd()
    {
    }

    @Override
    public void onPause()
    {
        // mAdView is assigned in the constructor, so pause, resume and destroy can be called on
        // any constructed loader without a null check.
        mAdView.pause();
    }

    @Override
    public void onResume()
    {
        mAdView.resume();
    }

    @Override
    public void onDestroy()
    {
        mAdView.destroy();
    }
}
