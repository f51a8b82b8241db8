/*
 * Extends the Unity player activity to pass deep-link URIs and permission results to Unity
 * objects. Unity can read the launching URI through getLaunchedURL, while a URI arriving later
 * through onNewIntent is sent to OriginManager as "Resumed". Permission results go to
 * UniAndroidPermission, with the request code choosing the reply.
 */
package com.Valsavan.AirlinesManager2Override;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import ru.lenovo.banner_2;

public class UnityActivityOverride extends UnityPlayerActivity
{
	private String resumedUri;
	
	public static String getLaunchedURL()
	{
		Intent mainIntent = UnityPlayer.currentActivity.getIntent();
		Uri deepLinkUri   = mainIntent.getData();

		// If the launch intent has no data URI, an empty string is returned instead of null.
		if ( deepLinkUri == null )
		return "";
		return deepLinkUri.toString();
	}

	private void handleIntent(Intent intent) 
	{
		final Uri deepLinkUri = intent.getData();
		// An intent without a data URI still sends "Resumed", with an empty string.
		if ( deepLinkUri == null )
			resumedUri = "";
		else
			resumedUri = deepLinkUri.toString();

		UnityPlayer.UnitySendMessage("OriginManager", "Resumed", resumedUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, so it runs ahead of the base activity's own setup.
		banner_2.lenovo(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(final Intent newIntent) 
	{
		super.onNewIntent(newIntent);
		this.handleIntent(newIntent);
	}

	// Request code 0 comes from requestPermission, 1 from requestPermissions.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode)
		{
		case 0:
			// Only the first result is checked, since code 0 requests one permission. An empty
			// result array counts as refused.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermit", "");
			}
			else
			{
				UnityPlayer.UnitySendMessage("UniAndroidPermission", "NotPermit", "");
			}
			break;
		case 1: 
			if (permissions.length > 0) {
				// Each permission is reported by name, paired with the result at the same index.
				for (int i = 0; i < permissions.length; i++)
				{
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{
						UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermitExact", permissions[i]);
					}
					else
					{
						UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnNotPermitExact", permissions[i]);
					}
				}
			}
			break;
		} 
	}
}
