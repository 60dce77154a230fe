/*
 * Builds a banner out of a WebView that loads a URL taken from preferences, shown as a full-width
 * strip 52dp high. Each getBannerAdview call creates a new WebView and first checks the Wi-Fi and
 * mobile network states. If neither is connected or connecting, it reports the failure to the
 * activity and returns the view hidden and zero-sized. The lifecycle methods are empty because no
 * view is kept between calls.
 */
package com.lanvilia.dmfa.main.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class BannerWebAdLoader implements IBannerAdLoader {

    AD appData;

    float scale = 1;
    public BannerWebAdLoader(AD appData)
    {
        this.appData = appData;
        // Screen density, used in getBannerAdview to turn the 52dp height into pixels.
        scale = appData.appRes.getDisplayMetrics().density;
    }
    @Override
    public View getBannerAdview() {
        WebView wv = new WebView(appData.mActivity);

        ConnectivityManager cm = (ConnectivityManager) appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiStatus = null;
        NetworkInfo.State mobileStatus = null;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifiStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            mobileStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }
        // A null state, meaning the device has no network of that type, counts as not connected,
        // so a device without a mobile radio depends on Wi-Fi alone.
        if (!(wifiStatus == NetworkInfo.State.CONNECTED || wifiStatus == NetworkInfo.State.CONNECTING) &&
                !(mobileStatus == NetworkInfo.State.CONNECTED || mobileStatus == NetworkInfo.State.CONNECTING)) {
            // Reports bannerWeb to the activity together with bannerEmpty. The WebView is still
            // returned, collapsed and gone, so callers never receive null.
            appData.mActivity.bannerNetworkFailed(AdNetworkBannerTypes.bannerWeb, AdNetworkBannerTypes.bannerEmpty);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0,0);
            wv.setLayoutParams(lp);
            wv.setVisibility(View.GONE);
        }
        else {
            // Converts 52dp to pixels and rounds to the nearest whole pixel: at density 2.625, 52
            // * 2.625 = 136.5, plus 0.5 gives 137.0, so the height is 137 px.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (52 * scale + 0.5f));
            wv.setLayoutParams(lp);

            wv.getSettings().setJavaScriptEnabled(true);
            // If the preference is missing, the URL loaded is a single space.
            wv.loadUrl(appData.appPrefs.getString("pref_ads_banner_web_url", " "));
            wv.setVisibility(View.VISIBLE);
        }

        return wv;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
