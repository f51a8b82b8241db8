// Stand-in for the Unity engine's UnityPlayer, which only the engine ships: the activity the
// game runs in, and the messages sent to the game's objects, logged so they can be read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
