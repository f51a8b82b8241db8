/*
 * Extends the Firebase messaging Unity activity to pass Android events back to Unity scene objects
 * through UnitySendMessage. Deep links that arrive while the app is running are forwarded as
 * "Resumed", and the launch link is read on demand. Permission results for PermissionManager's
 * request codes 0 and 1 are reported per request or per permission. The installed-app checks use a
 * context stored in onCreate, so those static methods need the activity to have been created
 * first.
 */
package com.valsavan.airlinesmanageroverride;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityActivityOverride extends com.google.firebase.MessagingUnityPlayerActivity {
    private String resumedUri;

    /**
     * Static so the static app-check methods can reach a PackageManager; it stays null until
     * onCreate has run.
     */
    private static Context context;

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri deepLinkUri = intent.getData();
        if(deepLinkUri == null) {
            resumedUri = "";
        } else {
            resumedUri = deepLinkUri.toString();
        }

        if (resumedUri != "") {
            if (resumedUri.startsWith("am2://")) {
                UnityPlayer.UnitySendMessage("OriginManager", "Resumed", resumedUri);    
            }
        }
    }

    public static String getLaunchedURL() {
        Uri deepLinkUri = UnityPlayer.currentActivity.getIntent().getData();
        if (deepLinkUri == null) {
            return "";
        } else {
            return deepLinkUri.toString();
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 0 reports one yes/no for a single requested permission; code 1 sends one message
        // per permission name, matching grantResults by index.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermit", "");
                } else {
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "NotPermit", "");
                }
                break;
            case 1:
                if(permissions.length > 0) {
                    for(int i = 0; i < permissions.length; i++) {
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermitExact", permissions[i]);
                        } else {
                            UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnNotPermitExact", permissions[i]);
                        }
                    }
                }
        }
    }

    public static void openAppIfInstalled(String packagename, String uri, String fallbackURI) {
        try {
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException when the package is not installed, which sends the
            // store fallback instead of the app URI.
            pm.getPackageInfo(packagename, 0);
            UnityPlayer.UnitySendMessage("ExternalAppDeepLinkingManager", "OpenApp", uri);
        } catch(PackageManager.NameNotFoundException e) {
            UnityPlayer.UnitySendMessage("ExternalAppDeepLinkingManager", "OpenStore", fallbackURI);
        }
    }

    public static boolean isAppInstalled(String packagename) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, 0);
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

}
