// Stand-in for Google Mobile Ads' MediationAdapter: the type a network adapter class must have to key
// AdRequest.Builder.addNetworkExtrasBundle.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
