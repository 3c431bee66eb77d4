/*
 * Static helper that checks runtime permissions by passing each PermissionEnum's manifest string
 * to ContextCompat; the private constructor prevents instances.
 */
package com.ralmerix.unity.mobile.android.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    private PermissionUtils() {
    }

    // True when every given permission is granted to the app.
    public static boolean isGranted(Context context, PermissionEnum... permissions) {
        if (context == null) {
            return false;
        }
        // Stops at the first permission not granted; with no permissions given the loop is skipped
        // and the result is true.
        for (PermissionEnum permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission.getPermission())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
