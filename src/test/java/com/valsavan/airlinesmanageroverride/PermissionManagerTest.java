/*
 * Tests both PermissionManager classes, com.valsavan.airlinesmanageroverride and
 * com.Valsavan.AirlinesManager2Override, against one launched activity: whether a permission
 * counts as held, which request each call opens, and what each answer sends to Unity. The test
 * plays the permission dialog itself. It reads the request Robolectric recorded on the activity,
 * then delivers the dialog's result through answer. Unity's side is read back with
 * App.unityMessages, so each expected list runs oldest first.
 */
package com.valsavan.airlinesmanageroverride;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Both PermissionManagers, each through the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private Activity activity;

    @Before
    public void launch() throws Exception {
        // Each test gets a fresh launch, so it starts with no permission granted and no request
        // recorded.
        activity = App.launch(null).get();
    }

    private PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** Answers the open request as Android's permission dialog does. */
    private void answer(String[] names, int... results) {
        // The request is recorded as an activity started for result, and the answer must be
        // delivered against that same intent to reach the request it belongs to.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void hasPermissionFollowsTheGrantAndAGrantedOneIsNotAskedAgain() {
        assertFalse(PermissionManager.hasPermission(CAMERA));
        assertFalse(com.Valsavan.AirlinesManager2Override.PermissionManager.hasPermission(CAMERA));

        // Granting on the application's shadow changes what both classes report, with no dialog
        // involved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);

        assertTrue(PermissionManager.hasPermission(CAMERA));
        assertTrue(com.Valsavan.AirlinesManager2Override.PermissionManager.hasPermission(CAMERA));
        PermissionManager.requestPermission(CAMERA);
        com.Valsavan.AirlinesManager2Override.PermissionManager.requestPermission(CAMERA);
        // Null means neither requestPermission call opened a request, because the permission was
        // already held.
        assertNull(lastRequest());
    }

    @Test
    public void oneAskedPermissionIsAnsweredWithOnPermitOrNotPermit() {
        PermissionManager.requestPermission(CAMERA);
        // A single permission is asked with request code 0, from either class.
        assertEquals(0, lastRequest().requestCode);
        assertArrayEquals(new String[] {CAMERA}, lastRequest().requestedPermissions);
        answer(new String[] {CAMERA}, PERMISSION_GRANTED);

        com.Valsavan.AirlinesManager2Override.PermissionManager.requestPermission(CAMERA);
        assertEquals(0, lastRequest().requestCode);
        answer(new String[] {CAMERA}, PERMISSION_DENIED);
        // A request the user dismissed comes back with no results.
        PermissionManager.requestPermission(CAMERA);
        answer(new String[0]);

        // A single permission answers with an empty argument: OnPermit for a grant, and NotPermit
        // both for a denial and for the dismissed request.
        assertEquals(asList("UniAndroidPermission.OnPermit: ", "UniAndroidPermission.NotPermit: ",
                "UniAndroidPermission.NotPermit: "), App.unityMessages());
    }

    @Test
    public void severalAskedPermissionsAreAnsweredByName() {
        String[] both = {CAMERA, RECORD_AUDIO};
        // The names arrive as one string split on ";", and the request keeps them in that order;
        // several permissions are asked with request code 1.
        PermissionManager.requestPermissions(CAMERA + ";" + RECORD_AUDIO);
        assertEquals(1, lastRequest().requestCode);
        assertArrayEquals(both, lastRequest().requestedPermissions);

        // Results pair with names by position, so CAMERA is granted and RECORD_AUDIO is denied.
        answer(both, PERMISSION_GRANTED, PERMISSION_DENIED);

        com.Valsavan.AirlinesManager2Override.PermissionManager.requestPermissions(CAMERA + ";" + RECORD_AUDIO);
        assertEquals(1, lastRequest().requestCode);
        assertArrayEquals(both, lastRequest().requestedPermissions);
        answer(both, PERMISSION_DENIED, PERMISSION_GRANTED);

        // Each permission is reported on its own, by name, in the order asked, as OnPermitExact or
        // OnNotPermitExact. The second class got the reversed answers and so sends the reversed
        // pair.
        assertEquals(asList("UniAndroidPermission.OnPermitExact: " + CAMERA,
                "UniAndroidPermission.OnNotPermitExact: " + RECORD_AUDIO,
                "UniAndroidPermission.OnNotPermitExact: " + CAMERA,
                "UniAndroidPermission.OnPermitExact: " + RECORD_AUDIO), App.unityMessages());
    }
}
