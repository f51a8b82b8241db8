// Stand-in for SafeDK's (ad monitoring) logger: writes what it is handed to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
