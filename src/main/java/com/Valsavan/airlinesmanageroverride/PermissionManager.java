/*
 * Asks Android for runtime permissions on Unity's current activity and checks whether one is held.
 * A single permission uses request code 0 and a batch uses code 1, so the activity's result
 * handler can tell them apart.
 */
package com.valsavan.airlinesmanageroverride;

import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    public static void requestPermission(String permission) {
        if (!hasPermission(permission)) {
            UnityPlayer.currentActivity.requestPermissions(
                    new String[]{permission},
                    0);
        }
    }

    public static void requestPermissions(String permissions) {
        // Takes a semicolon-joined list, so "A;B" asks for A and B in one dialog.
        String[] ps = permissions.split(";");
        if(ps.length > 0) {
            UnityPlayer.currentActivity.requestPermissions(
                ps,
                1);
        }
    }

    public static boolean hasPermission(String permission) {
        int permissionCode = UnityPlayer.currentActivity
                .getApplicationContext()
                .checkCallingOrSelfPermission(permission);

        return permissionCode == PackageManager.PERMISSION_GRANTED;
    }
}
