// Stand-in for SafeDK's (ad monitoring) network log: writes what it is handed to the log.
package com.safedk.android.internal.partials;

import android.util.Log;
import android.webkit.WebView;

public class NetworkBridge {
    public static void logWebviewLoadURLRequest(String sdk, WebView webView, String url) {
        Log.d("SafeDKNetwork", "request of " + sdk + ": " + url);
    }
}
