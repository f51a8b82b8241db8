// Stand-in for a banner (ad) service: it shows nothing.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
    public static void lenovo(Activity activity) {
    }
}
