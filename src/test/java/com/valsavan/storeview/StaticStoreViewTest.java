/*
 * Checks that StaticStoreView.OpenView opens the given link with an ACTION_VIEW intent.
 */
package com.valsavan.storeview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valsavan.airlinesmanageroverride.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticStoreViewTest {
    @Test
    public void opensThePageWithAViewIntent() throws Exception {
        Activity activity = App.launch(null).get();

        // OpenView is given no activity, yet its intent is found among those the launched activity
        // started, so the launch must come first.
        StaticStoreView.OpenView("market://details?id=com.other.game");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.other.game", started.getDataString());
    }
}
