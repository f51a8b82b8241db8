package com.valsavan.airlinesmanageroverride;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Android's part and Unity's part around the plug-in, for the tests and the example. */
public final class App {
    private App() {}

    /** Starts the app as Android does: its manifest's launcher intent, with the link when given. */
    public static ActivityController<? extends Activity> launch(String link) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The messages that reached Unity, oldest first, as "object.method: argument". */
    public static List<String> unityMessages() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
                .map(log -> log.msg)
                .collect(Collectors.toList());
    }
}
