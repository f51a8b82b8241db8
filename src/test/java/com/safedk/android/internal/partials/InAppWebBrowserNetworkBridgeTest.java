/*
 * Checks that InAppWebBrowserNetworkBridge.webviewLoadUrl passes its URL on to the given WebView,
 * read back from Robolectric's record of the last URL that WebView loaded.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valsavan.airlinesmanageroverride.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppWebBrowserNetworkBridgeTest {
    @Test
    public void theWebViewLoadsTheUrl() throws Exception {
        // A WebView needs a Context, so the app is launched first and its activity is used.
        WebView webView = new WebView(App.launch(null).get());

        InAppWebBrowserNetworkBridge.webviewLoadUrl(webView, "https://example.org/a");

        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
    }
}
