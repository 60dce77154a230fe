/*
 * Defines a banner ad source; a null view from getBannerAdview means no banner.
 */
package com.lanvilia.dmfa.main.ads;

import android.view.View;

public interface IBannerAdLoader {
    public View getBannerAdview();
    public void onPause();
    public void onResume();
    public void onDestroy();
}
