/*
 * Maps a banner network type string to an IBannerAdLoader. The web banner is the fallback when the
 * Play services check fails, and the empty loader covers the empty type and any string not
 * matched.
 */
package com.lanvilia.dmfa.main.ads;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class BannerAdLoaderFactory {

    /**
     * whichNetworkType must not be null, because equals is called on it. The admob and facebook
     * types produce the same loaders: for example, bannerFacebook with Play services available
     * yields a BannerAdmobGPSAdLoader.
     */
    public static IBannerAdLoader getBannerAdLoader(String whichNetworkType, AD appData)
    {
        IBannerAdLoader bannerAdLoader = null;
        if (whichNetworkType.equals(AdNetworkBannerTypes.bannerAdmob))
        {
            if (AD.isGooglePlayServicesSuccess(appData.mActivity))
            {
                bannerAdLoader = new BannerAdmobGPSAdLoader(appData);
            }
            else
            {
                bannerAdLoader = new BannerWebAdLoader(appData);
            }
        }
        else if (whichNetworkType.equals(AdNetworkBannerTypes.bannerWeb))
        {
            bannerAdLoader = new BannerWebAdLoader(appData);
        }
        else if (whichNetworkType.equals(AdNetworkBannerTypes.bannerFacebook))
        {
            if (AD.isGooglePlayServicesSuccess(appData.mActivity))
            {
                bannerAdLoader = new BannerAdmobGPSAdLoader(appData);
            }
            else
            {
                bannerAdLoader = new BannerWebAdLoader(appData);
            }
        }
        else if (whichNetworkType.equals(AdNetworkBannerTypes.bannerEmpty))
        {
            bannerAdLoader = new BannerEmptyAdLoader();
        }
        else
        {
            bannerAdLoader = new BannerEmptyAdLoader();
        }

        return bannerAdLoader;
    }
}
