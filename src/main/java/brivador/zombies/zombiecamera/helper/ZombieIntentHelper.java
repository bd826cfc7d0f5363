/*
 * Opens a web address in whatever handles ACTION_VIEW. startIntentWithURL passes no package or app
 * URI, so the site URI is always the one used.
 */
package brivador.zombies.zombiecamera.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ZombieIntentHelper {
	public static void startIntentWithURL(Context context, String url) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so this relies on an Activity context. If nothing
		// can handle the URL, startActivity throws ActivityNotFoundException.
		context.startActivity(getIntent(context, null, null, url));
	}

	private static Intent getIntent(Context context, String pkg, String appUri, String siteUri) {
		if (appUri != null && pkg != null) {
			// check if the app is installed
			try {
				// A missing package is only logged; the app URI below is used either way.
				context.getPackageManager().getPackageInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
		} else {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(siteUri));
		} 
	}
}
