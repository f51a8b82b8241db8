// Stand-in for SafeDK's (ad monitoring) web view hook: writes what it is handed to the log.
package com.safedk.android.internal;

import android.util.Log;
import android.webkit.WebView;

public class SafeDKWebAppInterface {
    public static void a(String sdk, WebView webView, String url) {
        Log.d("SafeDK", "web view of " + sdk + " loads " + url);
    }
}
