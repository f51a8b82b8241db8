/*
 * Checks and requests Android runtime permissions on the current Unity activity. Below API 23
 * every permission counts as granted and nothing is requested. From API 23, a single request uses
 * request code 0 and a ';'-separated list uses code 1, which the activity's result callback uses
 * to choose its Unity replies.
 */
package com.Valsavan.AirlinesManager2Override;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    public static boolean hasPermission(String permission) {
        // Before API 23 permissions are granted at install time, so the runtime check is skipped.
        return (Build.VERSION.SDK_INT < 23) ||
                UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    public static void requestPermission(String permission) {
        if(Build.VERSION.SDK_INT >= 23 && !hasPermission(permission)) {
            UnityPlayer.currentActivity.requestPermissions(new String[]{permission}, 0);
        }
    }

    // Permissions are passed as a single ';'-separated string.
    @SuppressLint("NewApi")
    public static void requestPermissions(String permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissionArr = permissions.split(";");
            if (permissionArr.length > 0) {
                UnityPlayer.currentActivity.requestPermissions(permissionArr, 1);
            }
        }
    }

}
