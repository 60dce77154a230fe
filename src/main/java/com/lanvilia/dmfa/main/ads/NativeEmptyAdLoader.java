package com.lanvilia.dmfa.main.ads;

import android.view.View;

/**
 * No native ad: getNativeAdview returns null, which the home page treats as no ad slot.
 */
public class NativeEmptyAdLoader implements INativeAdLoader {

    public NativeEmptyAdLoader() { }

    /**
     * No ad is held, so the lifecycle calls have nothing to pause, resume or free.
     */
    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void onDestroy() { }

    @Override
    public View getNativeAdview() {
        return null;
    }
}
