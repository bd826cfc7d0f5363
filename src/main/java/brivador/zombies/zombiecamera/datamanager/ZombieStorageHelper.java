/*
 * Provides static storage helpers: choosing a storage root, copying files and folder trees,
 * recursive deletion, and extracting zip archives from files or assets. The static counters
 * processedNumOfFile and totalNumOfFile are advanced by the copy and unpack methods and read by
 * getProgress. Several of those methods overwrite the counters, so the reported progress reflects
 * whichever operation ran last. finishedCopying changes only through its setter. Most methods
 * catch their own exceptions and log them, so callers learn of failure only through a return value
 * where there is one.
 */
package brivador.zombies.zombiecamera.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZombieStorageHelper {

	private static final String TAG = ZombieStorageHelper.class.getSimpleName();
	private static final int BUFFER_SIZE = 16384;
	private static boolean finishedCopying = false;
	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;
	/**
	 * Used as the denominator in getProgress until unpackZip or copyAssetsToDir overwrites it.
	 */
	private static int totalNumOfFile = 123; // replaced by the real entry count when unpacking
	private static int processedNumOfFile = 0;

	public static int getProgress() {
		// Float division before scaling avoids integer truncation to zero. For example, 30 of 120
		// gives 25. If both counters are 0, NaN casts to 0.
		return (int) ((float) processedNumOfFile / (float) totalNumOfFile * 100f);
	}

	public static void setFinishedCopying(boolean isFinished) {
		finishedCopying = isFinished;
	}

	public static boolean getFinishedCopying() {
		return finishedCopying;
	}

	/**
	 * A mounted volume is readable and writable. A read-only mount is readable only. Any other
	 * state is neither.
	 */
	private static void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	/**
	 * External storage is used only when it is both readable and writable; otherwise the
	 * app-private files folder is used. The caller appends the package name.
	 */
	public static File getAvailableStoragePath(Context context) {
		updateExternalStorageState();
		File targetPath = null;
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			targetPath = new File(Environment.getExternalStorageDirectory(), "/Android/data");
		} else {
			targetPath = context.getFilesDir();
		}
		return targetPath;
	}

	/**
	 * Copies in 16 KB chunks. Failures are only logged, so the caller cannot tell a partial copy
	 * from a complete one.
	 */
	public static void copyFile(File fileIn, File fileTo) {
		try {
			InputStream in = new FileInputStream(fileIn);
			OutputStream out = new FileOutputStream(fileTo);

			byte[] buffer = new byte[BUFFER_SIZE];
			int read;

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception in copyFile()", ex);
		}
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty folder. Only the
	 * result for the top entry is returned, and child results are ignored. Null returns false.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory == null)
			return false;
		boolean deleted = true;
		if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
			for (File child : fileOrDirectory.listFiles())
				if (child != null) {
					deleteRecursive(child);
				}
		deleted = fileOrDirectory.delete();
		return deleted;
	}

	/**
	 * A file is copied into fileTo under its own name. For a folder, each child is copied into the
	 * same fileTo rather than into a matching subfolder, so files from nested folders all land
	 * directly in fileTo.
	 */
	public static void copyDir(File fileIn, File fileTo) {
		if (fileIn == null || fileTo == null) {
			return;
		}
		if (fileIn.isFile()) {
			copyFile(fileIn, new File(fileTo.getAbsolutePath() + "/" + fileIn.getName()));
			return;
		}
		if (fileTo != null && !fileTo.exists()) {
			fileTo.mkdirs();
		}
		if (fileIn != null && fileIn.listFiles() != null) {
			for (File child : fileIn.listFiles()) {
				if (child != null && fileTo != null) {
					copyDir(child, fileTo);
				}
			}
		}
	}

	/**
	 * When ignoreExistingDir is true, an existing target file is kept but still counted as
	 * processed. Otherwise it is replaced.
	 */
	private static void copyFileFromAssets(AssetManager assetManager, String fromAssetPath, String targetPath,
			boolean ignoreExistingDir) {
		File targetDir = new File(targetPath);
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}

		File targetFile = new File(targetPath + "/" + new File(fromAssetPath).getName());

		try {
			if (targetFile.exists() && ignoreExistingDir) {
				processedNumOfFile++;
				return;
			}
			if (targetFile.exists()) {
				targetFile.delete();
			}

			InputStream in = assetManager.open(fromAssetPath);
			OutputStream out = new FileOutputStream(targetFile);

			byte[] buffer = new byte[BUFFER_SIZE];
			int read;

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();

			processedNumOfFile++;
		} catch (Exception ex) {
			Log.e(TAG, "Exception in copyFileFromAssets() of " + targetFile.toString(), ex);
		}
	}

	/**
	 * Opens the asset for streaming and extracts it into targetPath. ignoreExisting has no effect
	 * here.
	 */
	private static void unzipAssets(AssetManager assetManager, String fromAssetPath, String targetPath,
			boolean ignoreExisting) {

		try {
			InputStream in = assetManager.open(fromAssetPath, AssetManager.ACCESS_STREAMING);
			unzip(in, new File(targetPath));
		} catch (Exception ex) {
			Log.e(TAG, "Exception in unzipAssets of " + fromAssetPath, ex);
		}

	}

	/**
	 * Unzip inputstream to folder.
	 * 
	 * @param inputZip
	 *            stream with the zip data
	 * @param toFolderFile
	 *            folder the entries are extracted into
	 * @throws IOException
	 */
	private static void unzip(InputStream inputZip, File toFolderFile) throws IOException {

		ZipInputStream zis = null;
		byte[] buffer = null;
		String filenameOutput;
		ZipEntry ze = null;
		int count;
		BufferedOutputStream bos = null;
		boolean needToCloseBos = false;
		try {
			zis = new ZipInputStream(inputZip);
			buffer = new byte[1024];

			while ((ze = zis.getNextEntry()) != null) {

				filenameOutput = ze.getName();
				filenameOutput = filenameOutput.replace('\\', File.separatorChar);

				File file = new File(toFolderFile, filenameOutput);

				// Once we get the entry from the stream, the stream is
				// positioned read to
				// read the raw data, and we keep reading until read returns 0
				// or less.

				if (ze.isDirectory()) {
					file.mkdirs();
				} else {
					// The flag is true only after the stream is constructed, so the finally block
					// closes only a stream that really opened.
					needToCloseBos = false;
					bos = new BufferedOutputStream(new FileOutputStream(file));
					needToCloseBos = true;
					while ((count = zis.read(buffer, 0, buffer.length)) > 0) {
						bos.write(buffer, 0, count);

					}

					bos.flush();
					Log.e(TAG, "Extracted " + filenameOutput);

					if (bos != null) {
						try {
							bos.close();
							bos = null;
						} catch (IOException e) {
						}
					}
					zis.closeEntry();
				}

			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (zis != null) {
				try {
					zis.close();
					zis = null;
				} catch (IOException e) {
				}
			}
			if (needToCloseBos) {
				if (bos != null) {
					try {
						bos.close();
						bos = null;
					} catch (IOException e) {
					}
				}
			}
		}

	}

	/**
	 * path and zipname are joined without a separator, so path must end with one. The zip is
	 * opened a second time as a ZipFile only to count its entries for progress. Every entry,
	 * folders included, advances processedNumOfFile; with 40 entries, progress reads 25 after 10.
	 * Returns true only if every entry was read without an IOException. File entries need their
	 * parent folder to already exist.
	 */
	public static boolean unpackZip(String path, String zipname) {
		InputStream is;
		ZipInputStream zis;
		boolean result = false;
		try {
			String filename;
			is = new FileInputStream(path + zipname);

			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			ZipFile zipFile = new ZipFile(path + zipname);
			totalNumOfFile = zipFile.size();
			zipFile.close();
			processedNumOfFile = 0;
			while ((ze = zis.getNextEntry()) != null) {
				// zapis do souboru
				filename = ze.getName();

				processedNumOfFile++;

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = new File(path + filename);
					fmd.mkdirs();
					continue;
				}

				FileOutputStream fout = new FileOutputStream(path + filename);

				// read returns -1 at the end of the current entry, not the end of the archive.
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
			result = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * An asset path with no children is treated as a single file. For a folder, the counters are
	 * reset to this folder's child count, so each nested folder restarts progress. The target
	 * folder is named after the last segment of fromAssetPath.
	 */
	public static void copyAssetsToDir(AssetManager assetManager, String fromAssetPath, String targetPath,
			boolean checkFileNum) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			if (files.length == 0) {
				copyFileFromAssets(assetManager, fromAssetPath, targetPath, checkFileNum);
				return;
			}

			totalNumOfFile = files.length;
			processedNumOfFile = 0;

			File targetDir = new File(targetPath + "/" + new File(fromAssetPath).getName());
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			} else {
				// With checkFileNum set, an existing folder holding as many entries as the asset
				// folder is skipped entirely. The same flag also makes single-file copies keep
				// existing files.
				if (checkFileNum && targetDir.listFiles().length == files.length) {
					return;
				}
			}

			for (String filename : files) {

				copyAssetsToDir(assetManager, fromAssetPath + "/" + filename, targetDir.toString(), checkFileNum);
			}
		} catch (IOException ex) {
			Log.e(TAG, "I/O Exception", ex);
		}
	}

	public static void unzipAssetsToDir(AssetManager assetManager, String fromAssetPath, String targetPath,
			boolean ignoreExisting) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			if (files.length == 0) {
				unzipAssets(assetManager, fromAssetPath, targetPath, ignoreExisting);
				return;
			}

			File targetDir = new File(targetPath + "/" + new File(fromAssetPath).getName());
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			} else {
				// With ignoreExisting set, an existing target folder is skipped entirely,
				// including all of its subfolders.
				if (ignoreExisting) {
					return;
				}
			}

			for (String filename : files) {
				unzipAssetsToDir(assetManager, fromAssetPath + "/" + filename, targetDir.toString(), ignoreExisting);
			}
		} catch (IOException ex) {
			Log.e(TAG, "I/O Exception", ex);
		}
	}

	/**
	 * Overwrites existing files and never skips an existing folder.
	 */
	public static void copyAssetsToDir(AssetManager assetManager, String fromAssetPath, String targetPath) {
		copyAssetsToDir(assetManager, fromAssetPath, targetPath, false);
	}

	public static void copyFileFromAssets(AssetManager assetManager, String fromAssetPath, String targetPath) {
		copyFileFromAssets(assetManager, fromAssetPath, targetPath, false);
	}

}
