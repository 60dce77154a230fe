/*
 * Maps a native network type string to a loader: nativeFacebook gives NativeFacebookAdLoader,
 * while nativeEmpty and every other string give NativeEmptyAdLoader.
 */
package com.lanvilia.dmfa.main.ads;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class NativeAdLoaderFactory {

    /**
     * whichNetworkType must not be null. Choosing nativeFacebook starts an ad request at once,
     * because that loader's constructor sends it.
     */
    public static INativeAdLoader getNativeAdLoader(String whichNetworkType, AD appData)
    {
        INativeAdLoader nativeAdLoader = null;
        if (whichNetworkType.equals(AdNetworkNativeTypes.nativeFacebook))
        {
            nativeAdLoader = new NativeFacebookAdLoader(appData);
        }
        else if (whichNetworkType.equals(AdNetworkNativeTypes.nativeEmpty))
        {
            nativeAdLoader = new NativeEmptyAdLoader();
        }
        else
        {
            nativeAdLoader = new NativeEmptyAdLoader();
        }

        return nativeAdLoader;
    }
}
