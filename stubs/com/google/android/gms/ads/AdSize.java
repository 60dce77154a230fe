// Stand-in for Google Mobile Ads' AdSize: a named banner size, with only the constant the app uses.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    AdSize(String name) {
        this.name = name;
    }
}
