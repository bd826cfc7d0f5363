package brivador.zombies.zombiecamera;

import android.app.Application;
import android.content.Context;

/**
 * The application: hands its context to models, factories and helpers that have none of their
 * own, and notes whether one of the app's activities is in front.
 */
public class ApptlyApplication extends Application {

	private static Context sContext = null;
	private static boolean sActivityVisible = false;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context context() {
		return sContext;
	}

	public static void activityResumed() {
		sActivityVisible = true;
	}

	public static void activityPaused() {
		sActivityVisible = false;
	}

	/**
	 * True when the Amazon Appstore installed the app, so store links use amzn:// instead of
	 * market://.
	 */
	public static boolean isAmazonApp() {
		return "com.amazon.venezia".equals(
				sContext.getPackageManager().getInstallerPackageName(sContext.getPackageName()));
	}
}
