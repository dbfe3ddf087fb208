/*
 * Checks runtime permissions against the application context held by AppContext, treating a
 * permission as held only when it reports PERMISSION_GRANTED.
 */
package com.ixtelix.helpers;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ixtelix.helpers.app.AppContext;

public class PermissionHelper {
    /**
     * Stops at the first missing permission; with no arguments the loop is skipped and the answer
     * is true.
     */
    public static boolean hasPermissions(String... permissions){
        for (String permission : permissions){
            if (!hasPermission(permission)){
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getInstance().getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
