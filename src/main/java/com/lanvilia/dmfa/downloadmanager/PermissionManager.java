/*
 * Checks READ and WRITE external storage permissions and returns true only when the check passes.
 * On API 23 and above, if either is missing it requests both and returns false, and the user's
 * answer arrives later through the activity's permission callback with request code 1. Below API
 * 23 it returns true without checking the result.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionManager {

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static boolean isStoragePermissionGranted(Activity activity) {
        int permissionRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE );
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        boolean askForPermission = false;
        if (permissionRead != PackageManager.PERMISSION_GRANTED) askForPermission = true;
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) askForPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!askForPermission) {
                System.out.println("Permission is granted");
                return true;
            } else {
                System.out.println("Permission is revoked");
                // Both permissions are requested together even when only one is missing.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE ,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } else {
            System.out.println("Permission is revoked");
            return true;
        }
    }
}
