package brivador.zombies.zombiecamera.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ZombieAppStatus {

	private static ZombieAppStatus instance = null;

	public static ZombieAppStatus getInstance(Context context) {
		if (instance == null) {
			instance = new ZombieAppStatus();
		}
		return instance;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
