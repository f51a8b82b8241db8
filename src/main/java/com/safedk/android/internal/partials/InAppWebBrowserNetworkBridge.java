/*
 * Routes a WebView URL load through debug logging, a network log call and an interface call, each
 * tagged with the same fixed host string, then loads the URL.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.utils.Logger;

public class InAppWebBrowserNetworkBridge {

    public static void webviewLoadUrl(WebView target, String url) {

        Logger.d("InAppWebBrowserNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InAppWebBrowserNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
        NetworkBridge.logWebviewLoadURLRequest("inappbrowser.kokosoft.com", target, url);

        SafeDKWebAppInterface.a("inappbrowser.kokosoft.com", target, url);

        // The load runs last, only after every earlier step has received the URL.
        target.loadUrl(url);
    }
}
