// Stand-in for Google Mobile Ads' AdView: an empty banner view that fetches nothing and reports "loaded".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Used when inflated from a layout; ads:adSize and ads:adUnitId are kept as plain strings. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adUnitId = attrs.getAttributeValue(RES_AUTO, "adUnitId");
        String size = attrs.getAttributeValue(RES_AUTO, "adSize");
        if (size != null)
            adSize = new AdSize(size);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts the outcome to the main looper; the listener set at that time hears it. */
    public void loadAd(AdRequest request) {
        AdRequest.deliver(() -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
