/*
 * Chooses an IInterstatitalAdLoader for a network type string. The admob, facebook and
 * admob-adcolony mediation types need Play services and fall back to the web loader when
 * AD.isGooglePlayServicesSuccess fails. The adcolony type is built without that check, and the
 * empty type or any unknown string gives the empty loader.
 */
package com.lanvilia.dmfa.main.ads;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalAdLoaderFactory {

    /**
     * whichNetworkType must not be null. Some constructors have side effects: the AdColony and
     * mediation loaders call AdColony.configure, so each call here that picks one of them
     * configures AdColony again.
     */
    public static IInterstatitalAdLoader getInterstatitalAdLoader(String whichNetworkType, AD appData)
    {
        IInterstatitalAdLoader interstatitalAdLoader = null;
        if (whichNetworkType.equals(AdNetworkInterstatitalTypes.interstatitalAdmob))
        {
            if (AD.isGooglePlayServicesSuccess(appData.mActivity))
            {
                interstatitalAdLoader = new InterstatitalAdmobGPSAdLoader(appData);
            }
            else
            {
                interstatitalAdLoader = new InterstatitalWebAdLoader(appData);
            }
        }
        else if (whichNetworkType.equals(AdNetworkInterstatitalTypes.interstatitalWeb))
        {
            interstatitalAdLoader = new InterstatitalWebAdLoader(appData);
        }
        else if (whichNetworkType.equals(AdNetworkInterstatitalTypes.interstatitalAdcolony))
        {
            interstatitalAdLoader = new InterstatitalAdcolonyAdLoader(appData);
        }
        else if (whichNetworkType.equals(AdNetworkInterstatitalTypes.interstatitalFacebook))
        {
            if (AD.isGooglePlayServicesSuccess(appData.mActivity))
            {
                interstatitalAdLoader = new InterstatitalMediationAdmobAdcolonyAdLoader(appData);
            }
            else
            {
                interstatitalAdLoader = new InterstatitalWebAdLoader(appData);
            }
        }
        else if (whichNetworkType.equals(AdNetworkInterstatitalTypes.interstatitalMediationAdmobAdcolony))
        {
            if (AD.isGooglePlayServicesSuccess(appData.mActivity))
            {
                interstatitalAdLoader = new InterstatitalMediationAdmobAdcolonyAdLoader(appData);
            }
            else
            {
                interstatitalAdLoader = new InterstatitalWebAdLoader(appData);
            }
        }
        else if (whichNetworkType.equals(AdNetworkInterstatitalTypes.interstatitalEmpty))
        {
            interstatitalAdLoader = new InterstatitalEmptyAdLoader();
        }
        else
        {
            interstatitalAdLoader = new InterstatitalEmptyAdLoader();
        }

        return interstatitalAdLoader;
    }
}
