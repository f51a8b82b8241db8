/*
 * Tests the game's launcher activity, UnityActivityOverride, in both packages. A plain launch
 * makes it the current Unity activity with an empty launch link. An am2 link resolves to it and is
 * reported by getLaunchedURL. Of the links arriving later, only am2 ones are passed to Unity, and
 * an installed or missing app is opened differently. Unity's side is read back with
 * App.unityMessages.
 */
package com.valsavan.airlinesmanageroverride;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityOverrideTest {

    @Test
    public void theAppStartsAsTheCurrentActivityWithoutLaunchLink() throws Exception {
        Activity activity = App.launch(null).get();

        // App.launch starts whatever the manifest names as launcher, so this also checks the
        // manifest.
        assertTrue(activity instanceof UnityActivityOverride);
        assertSame(activity, UnityPlayer.currentActivity);
        // With no link, the launch URL is the empty string rather than null, in both classes.
        assertEquals("", UnityActivityOverride.getLaunchedURL());
        assertEquals("", com.Valsavan.AirlinesManager2Override.UnityActivityOverride.getLaunchedURL());
    }

    @Test
    public void anAm2LinkLaunchesTheAppAndBothClassesReadIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("am2://route/7"));
        // Resolving the ACTION_VIEW intent checks that the manifest routes am2 links to this
        // activity before the launch uses one.
        assertEquals(UnityActivityOverride.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0).activityInfo.name);

        App.launch("am2://route/7");

        assertEquals("am2://route/7", UnityActivityOverride.getLaunchedURL());
        assertEquals("am2://route/7",
                com.Valsavan.AirlinesManager2Override.UnityActivityOverride.getLaunchedURL());
    }

    @Test
    public void onlyAm2LinksArrivingWhileRunningReachUnity() throws Exception {
        ActivityController<? extends Activity> app = App.launch(null);

        // An https link arriving while the app runs sends nothing. An am2 link is sent to
        // OriginManager.Resumed with the full link.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/x")));
        assertEquals(emptyList(), App.unityMessages());

        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("am2://route/8")));
        assertEquals(asList("OriginManager.Resumed: am2://route/8"), App.unityMessages());
    }

    @Test
    public void opensAnInstalledAppElseItsStorePage() throws Exception {
        App.launch(null);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        // Registering a PackageInfo on the package manager's shadow is what lets isAppInstalled
        // see the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

        assertTrue(UnityActivityOverride.isAppInstalled("com.other.game"));
        assertFalse(UnityActivityOverride.isAppInstalled("com.missing.game"));

        // For an installed app, OpenApp is sent with the deep link; for a missing one, OpenStore
        // is sent with the store link. The other link in each call is not sent.
        UnityActivityOverride.openAppIfInstalled("com.other.game", "other://home", "market://details?id=com.other.game");
        UnityActivityOverride.openAppIfInstalled("com.missing.game", "missing://home", "market://details?id=com.missing.game");
        assertEquals(asList("ExternalAppDeepLinkingManager.OpenApp: other://home",
                        "ExternalAppDeepLinkingManager.OpenStore: market://details?id=com.missing.game"),
                App.unityMessages());
    }
}
