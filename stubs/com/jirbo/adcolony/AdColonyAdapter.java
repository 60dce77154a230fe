// Stand-in for the AdColony mediation adapter of Google Mobile Ads: only its type is used, to key
// the AdColony network extras.
package com.jirbo.adcolony;

import com.google.android.gms.ads.mediation.MediationAdapter;

public final class AdColonyAdapter implements MediationAdapter {
}
