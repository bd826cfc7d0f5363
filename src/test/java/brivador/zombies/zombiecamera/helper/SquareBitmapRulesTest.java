/*
 * Checks how camera and gallery JPEG bytes become 512 by 512 bitmaps, using a two-colour test
 * photo whose halves show where the picture ended up after scaling, cropping and turning.
 */
package brivador.zombies.zombiecamera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SquareBitmapRulesTest {

    /** A landscape photo, red on its left half and blue on its right half. */
    private static byte[] redLeftBlueRight(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * JPEG shifts the colours slightly, so these checks test ranges rather than exact values.
     */
    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    @Test
    public void aCapturedPictureIsCutSquareTo512AndTurned() {
        // Turned 90 degrees, the red left half of the photo ends up at the top and the blue half
        // at the bottom.
        Bitmap upright = ZombieByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(90f, redLeftBlueRight(640, 480));

        assertEquals(512, upright.getWidth());
        assertEquals(512, upright.getHeight());
        assertTrue(isRed(upright.getPixel(256, 40)));
        assertTrue(isBlue(upright.getPixel(256, 470)));
        // Bytes that do not decode as an image give null.
        assertNull(ZombieByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(90f, new byte[] {1, 2, 3}));

        // Unturned, the 640 by 480 photo is fitted to 512 wide and 384 tall and centred, leaving
        // black bands 64 pixels high above and below, so rows 10 and 500 are exact black.
        Bitmap unturned = ZombieByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0f, redLeftBlueRight(640, 480));
        assertTrue(isRed(unturned.getPixel(10, 256)));
        assertTrue(isBlue(unturned.getPixel(500, 256)));
        assertEquals(Color.BLACK, unturned.getPixel(256, 10));
        assertEquals(Color.BLACK, unturned.getPixel(256, 500));
    }

    @Test
    public void aPickedPictureIsCentreCroppedTo512() {
        // The 1600 by 1200 photo keeps its centre 1200 square, x 200 to 1400, so the colour edge
        // at x 800 falls in the middle and lands at 256 after scaling; x 100 and 412 lie on either
        // side.
        Bitmap square = ZombieByteImageToSquareBitmapConverter.scaleAndCropBytes(redLeftBlueRight(1600, 1200));

        assertEquals(512, square.getWidth());
        assertEquals(512, square.getHeight());
        assertTrue(isRed(square.getPixel(100, 256)));
        assertTrue(isBlue(square.getPixel(412, 256)));
    }
}
