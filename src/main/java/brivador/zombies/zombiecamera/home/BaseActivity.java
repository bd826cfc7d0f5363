package brivador.zombies.zombiecamera.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import brivador.zombies.zombiecamera.ApptlyApplication;

public class BaseActivity extends Activity {

	/**
	 * Opens this app's page in the store it came from.
	 */
	public void showAppPage() {
		String storeUri = ApptlyApplication.isAmazonApp() ? "amzn://apps/android?p=" : "market://details?id=";
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri + getPackageName())));
		} catch (ActivityNotFoundException anfe) {
		}
	}
}
