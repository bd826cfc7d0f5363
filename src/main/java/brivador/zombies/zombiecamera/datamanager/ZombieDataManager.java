/*
 * Keeps the app's storage paths, moves an image folder between a shared working folder and the
 * images folder, and lists saved image folders. The two path fields are null until initialize
 * runs, so every path getter depends on it. initialize also extracts the bundled assets.zip once
 * for each installed version, then creates the user folders. Saving copies the working folder to a
 * target folder, then empties the working folder.
 */
package brivador.zombies.zombiecamera.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import brivador.zombies.zombiecamera.ZombieALAppController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

@SuppressLint("NewApi")
public class ZombieDataManager {
	public static String mainStoragePath;
	public static String internalStoragePath;

	public static String getBlazarPath() {
		return getInternalStoragePath() + "/blazar/";
	}

	public static String getMainStoragePath() {
		return mainStoragePath;
	}

	public static String getInternalStoragePath() {
		return internalStoragePath;
	}

	public static String getImagesPath() {
		return getMainStoragePath() + "/images";
	}

	public static String getExportPath() {
		return getMainStoragePath() + "/" + ZombieALAppController.getAppName();
	}

	public static String getWorkingImagePath() {
		return getMainStoragePath() + "/workingImage";
	}

	/**
	 * Clears the working folder and fills it with the files of fromImagePath, so it never mixes
	 * files from two images.
	 */
	public static void loadWorkingImage(String fromImagePath) {

		File targetDir = new File(getWorkingImagePath());
		Log.d("debug", "copying " + fromImagePath + " to " + targetDir);
		ZombieStorageHelper.deleteRecursive(targetDir);
		targetDir.mkdirs();
		ZombieStorageHelper.copyDir(new File(fromImagePath), targetDir);
	}

	private static String getRandomFileEnding() {
		// Pads 0..99 to two digits (7 becomes "07"), so the suffix is always two characters,
		// matching the two characters cut off when saving.
		return String.format("%02d", new Random().nextInt(100));
	}

	public static String saveWorkingImage(File toImageFolder) {
		File workingDir = new File(getWorkingImagePath());

		String legacyFilePath = toImageFolder.getPath();
		// Replaces the last two characters of the target path with a new random suffix, so a
		// folder ending "_07" is written as, say, "_42". The path must be at least two characters
		// long or substring throws.
		String newFilePath = legacyFilePath.substring(0, legacyFilePath.length() - 2) + getRandomFileEnding();
		ZombieStorageHelper.deleteRecursive(toImageFolder);

		Log.d("debug", "copying " + workingDir + " to " + toImageFolder);
		ZombieStorageHelper.copyDir(workingDir, new File(newFilePath));
		// The working folder is deleted and recreated empty, so the next image starts from
		// nothing.
		ZombieStorageHelper.deleteRecursive(workingDir);
		workingDir.mkdirs();

		return newFilePath;
	}

	public static void saveWorkingFeaturePoints(File toImageFolder) {
		File workingDir = new File(getWorkingImagePath());

		Log.d("debug", "copying " + workingDir + " to " + toImageFolder);
		ZombieStorageHelper.deleteRecursive(toImageFolder);
		toImageFolder.mkdirs();
		ZombieStorageHelper.copyDir(workingDir, toImageFolder);
	}

	/**
	 * Names the folder with a sortable timestamp and a suffix. The overload deletes this folder
	 * and returns the path with a re-rolled suffix.
	 */
	public static String saveWorkingImage() {
		File toImageFolder = new File(getImagesPath() + "/"
				+ new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "_" + getRandomFileEnding());
		toImageFolder.mkdirs();
		return saveWorkingImage(toImageFolder);
	}

	public static File[] getAllImageDirs() {
		File[] allImages = null;
		try {
			allImages = new File(getImagesPath()).listFiles();
			// Reverse path order puts the newest timestamp names first. Uppercase letters sort
			// after digits, so DummyDir comes before them.
			Arrays.sort(allImages, Collections.reverseOrder());
		} catch (Exception e) {
			allImages = null;
		}
		return allImages;
	}

	public static void initialize(Context context) {
		mainStoragePath = ZombieStorageHelper.getAvailableStoragePath(context).toString() + "/"
				+ context.getPackageName();
		// Both paths must be set before getBlazarPath is used below, since it is built on
		// internalStoragePath.
		internalStoragePath = context.getFilesDir().toString();

		// -------- procedure to run when APK is updated --------
		String updatePreferencekey = "UPDATE";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			// The key includes versionName, so each new version finds no stored flag and extracts
			// again. If the lookup fails, the fixed key "UPDATE" is used.
			updatePreferencekey = ZombieALAppController.getAppName() + version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(updatePreferencekey, "preference key for update");
		SharedPreferences sharedPreferences = ZombieALAppController.getSharedPreference();
		if (!sharedPreferences.getBoolean(updatePreferencekey, false)) {
			// ------- only run when new version is installed
			String targetPath = getBlazarPath();
			ZombieStorageHelper.deleteRecursive(new File(targetPath));
			Log.e(updatePreferencekey, "deleted dirs");
			ZombieStorageHelper.copyFileFromAssets(context.getAssets(), "assets.zip", targetPath);
			// Passing the folder and the zip name separately only works because getBlazarPath ends
			// with "/".
			boolean unpacked = ZombieStorageHelper.unpackZip(targetPath, "assets.zip");
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The flag is set only after extraction has succeeded, so a first run that stops
			// earlier or fails to extract repeats it.
			editor.putBoolean(updatePreferencekey, unpacked);
			editor.apply();
		}
		// Set whether or not extraction ran or succeeded.
		ZombieStorageHelper.setFinishedCopying(true);
		// -------- end of update procedure ---------

		// make sure directory is created
		mkdirsForUserData();

	}

	public static void mkdirsForUserData() {
		File dir = new File(getImagesPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		dir = new File(getWorkingImagePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Makes sure the images folder lists at least this one entry.
		File dummyDir = new File(getImagesPath() + "/DummyDir");
		if (!dummyDir.exists()) {
			dummyDir.mkdirs();
		}
	}

}
