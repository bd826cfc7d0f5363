/*
 * Builds bitmaps for snapshots. The first savePixels reads a region of the current GL framebuffer
 * into an Android bitmap. The other two paint given bitmaps onto a new ARGB_8888 canvas, either
 * side by side or as a single image, and add an optional watermark on top.
 */
package brivador.zombies.zombiecamera.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import brivador.zombies.zombiecamera.ApptlyApplication;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ZombieGLSnapshotHelper {
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl)
	{
		// The output goes to a separate array so the row flip never overwrites pixels still to be
		// read.
		int b[] = new int[w*h];
		int bt[] = new int[w*h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		for(int i=0, k=0; i<h; i++, k++)
		{//remember, that OpenGL bitmap is incompatible with Android bitmap
		 //and so, some correction need.        
			for(int j=0; j<w; j++)
			{
				// The mask keeps alpha and green in place while red and blue swap bytes. Example:
				// 0xFF112233 becomes 0xFF002200 | 0x330000 | 0x11 = 0xFF332211.
				int pix=b[i*w+j];
				int pb=(pix>>16)&0xff;
				int pr=(pix<<16)&0x00ff0000;
				int pix1=(pix&0xff00ff00) | pr | pb;
				// GL rows start at the bottom, so source row i is written to row h - 1 - i; k
				// always equals i.
				bt[(h-k-1)*w+j]=pix1;
			}
		}

		Bitmap bmp=Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
		
		return bmp;
	}
	
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap l, Bitmap r, Bitmap watermark)
	{
		// Twice as wide as one frame: l is drawn at the origin and r is shifted right by w, so
		// each should be w by h to avoid overlap or clipping.
		Bitmap finalBitmap = Bitmap.createBitmap(w * 2, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		
		canvas.drawBitmap(l, new Matrix(), null);
		
		Matrix matrix = new Matrix();
		matrix.preTranslate(w, 0);
		canvas.drawBitmap(r, matrix, null);
		
		if(watermark != null) {
			Matrix watermarkMatrix = new Matrix();
			// The watermark sits 40 pixels in from the top-left corner.
			watermarkMatrix.postTranslate(40, 40);
			canvas.drawBitmap(watermark, watermarkMatrix, null);
		}
		
		return finalBitmap;
	}
	
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap image, Bitmap watermark ) {
		Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		
		Matrix matrix = new Matrix();
		canvas.drawBitmap(image, matrix, null);
		
		if(watermark != null) {
			Matrix watermarkMatrix = new Matrix();
			float scale = ApptlyApplication.context().getResources().getDisplayMetrics().density;
			Display display = ((WindowManager) ApptlyApplication.context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            
			// x is measured from the display width rather than from w, with a 3 dp inset. Example:
			// density 2, display width 1080, watermark 200x80, h 1920 gives 1080 - 200 - 6 = 874
			// and 1920 - 80 - 10 = 1830.
			watermarkMatrix.postTranslate(point.x - watermark.getWidth() - 3.0f * scale, h - watermark.getHeight() - 5.0f * scale);
			canvas.drawBitmap(watermark, watermarkMatrix, null);
		}
		
		return finalBitmap;
	}
}
