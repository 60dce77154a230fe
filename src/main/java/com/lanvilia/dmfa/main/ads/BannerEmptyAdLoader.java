package com.lanvilia.dmfa.main.ads;

import android.view.View;

/**
 * No banner: getBannerAdview returns null, so the caller adds nothing.
 */
public class BannerEmptyAdLoader implements IBannerAdLoader {

    public BannerEmptyAdLoader() { }

    @Override
    public View getBannerAdview() {
        return null;
    }

    /**
     * Nothing is ever loaded, so the lifecycle calls have nothing to pause, resume or release.
     */
    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void onDestroy() { }
}
