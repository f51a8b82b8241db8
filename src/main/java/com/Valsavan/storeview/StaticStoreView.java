/*
 * Opens a URL from Unity by handing it to Android as a view intent for whichever app handles it.
 */
package com.valsavan.storeview;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class StaticStoreView
{
	public static void OpenView( String url )
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    Log.i( "Unity", url.toString() );
	    intent.setData(Uri.parse(url));
	    // Launches from Unity's current activity; throws if no installed app handles the URI.
	    UnityPlayer.currentActivity.startActivity(intent);
	}
}
