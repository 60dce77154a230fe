/*
 * Reduces the Play services availability code to a string: "Success" only for
 * ConnectionResult.SUCCESS, and "Failed" for every other code.
 */
package com.lanvilia.dmfa.main.ads;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesChecker {
    public static String getGooglePlayServicesStatus(Context con) {
        int resultCode =
                GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(con);

        if (resultCode == ConnectionResult.SUCCESS) {
            return "Success";
        }
        else {
            return "Failed";
        }
    }
}
