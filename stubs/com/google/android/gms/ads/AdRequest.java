// Stand-in for Google Mobile Ads' AdRequest and its Builder: a request that fetches nothing; loads
// succeed unless a test has called failNextLoads.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.function.Supplier;

public final class AdRequest {

    private static Integer failErrorCode;

    private AdRequest() {
    }

    /**
     * Test switch: every load started after this call fails with errorCode (onAdFailedToLoad);
     * null makes loads succeed again (onAdLoaded).
     */
    public static void failNextLoads(Integer errorCode) {
        failErrorCode = errorCode;
    }

    /** The outcome is fixed when the load starts and told on the main looper to the listener then set. */
    static void deliver(final Supplier<AdListener> listenerNow) {
        final Integer errorCode = failErrorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = listenerNow.get();
                if (listener == null)
                    return;
                if (errorCode == null)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** Test devices and network extras are accepted and dropped: nothing is sent anywhere. */
    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
