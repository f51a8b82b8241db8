package com.valsavan.airlinesmanageroverride;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android launches the app with -Dlink, Unity reads the launch link, and a link given as
 * -Dnext arrives while it runs. Prints what reached Unity; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        ActivityController<? extends Activity> app = App.launch(System.getProperty("link"));
        System.out.println("getLaunchedURL() = \"" + UnityActivityOverride.getLaunchedURL() + "\"");

        String next = System.getProperty("next");
        if (next != null) {
            app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(next)));
        }
        App.unityMessages().forEach(message -> System.out.println("Unity received " + message));
    }
}
