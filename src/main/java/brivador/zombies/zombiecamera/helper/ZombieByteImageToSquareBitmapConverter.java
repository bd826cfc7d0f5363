/*
 * Turns encoded image bytes into 512x512 square bitmaps. One path first reads only the bounds,
 * then does a subsampled decode and lets ThumbnailUtils centre-crop the result. The other path
 * decodes at full size, trims part of the longer side, scales so that side becomes 512, rotates,
 * and centres the result on a 512 canvas. It can also read a whole stream into a byte array.
 */
package brivador.zombies.zombiecamera.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZombieByteImageToSquareBitmapConverter {
	private static final String TAG = ZombieByteImageToSquareBitmapConverter.class.getSimpleName();
	
	/**
	 * With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
	 * allocated. The RGB_565 choice stays in the options for the real decode later.
	 */
	private static BitmapFactory.Options decodeBitmapForOptions(byte[] inputBitmapData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length, options);
		
		return options;
	}
	
	/**
	 * Only the height is considered. Example: 2448 / 512 = 4 in integer division, halved to 2, so
	 * the decoded height is 1224, which is still above 512. Halving keeps the decode larger than
	 * the target, so the thumbnail scales down rather than up. Heights of 512 or less keep a
	 * sample size of 1.
	 */
	private static Bitmap getSourceBitmap(BitmapFactory.Options options, int newDimension, byte[] inputBitmapData) {
		options.inSampleSize = 1;
		
		if(options.outHeight > newDimension) {
			options.inSampleSize = Math.round(options.outHeight / newDimension);
		}

		if (options.inSampleSize >= 2) {
			options.inSampleSize /= 2;
		}

		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length, options);
		
		return bitmap;
	}
	
	public static Bitmap scaleAndCropBytes(byte[] inputBitmapData) {		
		BitmapFactory.Options options = decodeBitmapForOptions(inputBitmapData);
		int newDimension = 512;
		Bitmap bitmap = getSourceBitmap(options, newDimension, inputBitmapData);

		// OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap once the crop is made.
		return ThumbnailUtils.extractThumbnail(bitmap, newDimension, newDimension, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap scaleCropAndRotateBytes(float angle, byte[] inputBitmapData) {
		decodeBitmapForOptions(inputBitmapData);
		int newDimension = 512;

		Bitmap original = BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length);

		// BitmapFactory returns null for data it cannot decode.
		if (original == null) {
			return null;
		}

		Bitmap outBitmap;

		int offsetW = 0;
		int offsetH = 0;
		int w = original.getWidth();
		int h = original.getHeight();
		int length = 0;
		int margin = 4;
		int sign;

		// A quarter of the size difference is trimmed from each end of the longer side. Example:
		// for 4000x3000, sign is 250, so 3500x3000 is kept starting at x = 250, and length is
		// 3500.
		if (w > h) {
			sign = (original.getWidth() - original.getHeight()) / margin;
			offsetW = sign;
			w -= 2 * sign;
			h = original.getHeight();
			length = w;
		}
		else {
			sign = (original.getHeight() - original.getWidth()) / margin;
			offsetH = sign;
			w = original.getWidth();
			h -= 2 * sign;
			length = h;
		}

		outBitmap = Bitmap.createBitmap(newDimension, newDimension, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(outBitmap);
		Matrix matrix = new Matrix();
		// Scaling by the longer kept side, for example 512 / 3500, brings that side to 512; the
		// shorter side ends up below 512.
		float scale = newDimension / (float) (length);
		matrix.preScale(scale, scale);
		matrix.preRotate(angle);

		// The matrix scales, then rotates; filtering smooths the resampling.
		Bitmap processed = Bitmap.createBitmap(original, offsetW, offsetH, w, h, matrix, true);
		// Centred whichever way the turn leaves the longer side.
		canvas.drawBitmap(processed, (newDimension - processed.getWidth()) / 2, (newDimension - processed.getHeight()) / 2, null);

		return outBitmap;
	}
	
	/**
	 * Copies the stream in 1 KB chunks until end of stream. An empty stream gives an empty array.
	 * Any exception is logged and gives null. Closing the DataInputStream also closes the stream
	 * passed in.
	 */
	public static byte[] readBytesFromInputStream(InputStream in) {
		byte[] data = null;
		
		DataInputStream dis = null;
		
		try {
			dis = new DataInputStream(in);

			int bufMax = 1024;
			byte[] buf = new byte[bufMax];
			int size = 0;
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			while ((size = dis.read(buf)) != -1) {
				os.write(buf, 0, size);
			}
			data = os.toByteArray();
		}
		catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					
				}
			}
		}
		
		return data;
	}

	public static void saveInputStream(byte[] inputBitmapData) {
		BitmapFactory.Options options = decodeBitmapForOptions(inputBitmapData);
		int newDimension = 512;
		Bitmap bitmap = getSourceBitmap(options, newDimension, inputBitmapData);
	}
}
