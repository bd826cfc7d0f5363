/*
 * End-to-end Robolectric tests of the new-photo flow: a picture comes from the camera or the
 * gallery, passes the eye-and-mouth marker screen and reaches the effects screen. The tests then
 * check the files, gallery inserts, results and intents produced by the screen's save, share, edit
 * and back actions. Two shadows replace device parts: JpegCamera delivers a real JPEG on capture
 * and RecordingEncoder keeps each encoder command for the assertions. Helpers do what the device
 * would do on its own: drawFrames runs the GL renderer on the test thread, drag sends touch
 * sequences, shareSheet finds the chooser dialog and registerShareTarget makes apps resolvable for
 * ACTION_SEND. The tests reach their screens through AppTestSupport and use idle and runUntil so
 * asynchronous work finishes before they assert.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.AppTestSupport;
import brivador.zombies.zombiecamera.ZombieEyesAndMouthView;
import brivador.zombies.zombiecamera.ZombieGLView;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectView;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectsHorizontalScrollView;
import brivador.zombies.zombiecamera.home.ZombieMainActivity;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;
import brivador.zombies.zombiecamera.zombi.effects.Edit;
import brivador.zombies.zombiecamera.zombi.effects.Vampire;
import brivador.zombies.zombiecamera.zombi.effects.Wolf;

import com.apptly.glJni.GL2JNILib;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class NewPhotoTest {

    /** The device's camera, handing over a real JPEG when a picture is taken. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Ignores the shutter and raw callbacks and answers the JPEG callback at once, on the
         * calling thread, with a 640x480 image and a null camera; the capture test relies on this
         * to check that the app crops the result to 512x512.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(AppTestSupport.photoJpeg(640, 480), null);
        }
    }

    /** The device's encoder: the commands it is given are kept for the test to read. */
    @Implements(GL2JNILib.class)
    public static class RecordingEncoder {
        /**
         * Static because Robolectric creates the shadow instances and the test reads the list
         * afterwards; it outlives each test, so the test that uses it clears it first.
         */
        static final List<String> commands = new ArrayList<>();
        /**
         * Holds the thread of the latest ffmpeg call, so the test can check that GIF conversion
         * ran off the main looper's thread.
         */
        static Thread gifThread;

        /**
         * Only the command string is kept; size, action, length, delay and frame rate are dropped,
         * so the output size is checked through the -s argument inside the command.
         */
        @Implementation
        public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int frameRate) {
            commands.add(command);
        }

        @Implementation
        public void ffmpeg(String command) {
            gifThread = Thread.currentThread();
            commands.add(command);
        }
    }

    /**
     * Registers a back camera as id 0 and a front one as id 1 and reports both camera features;
     * the activity is used only for its package manager.
     */
    private static void addCameras(Activity any) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(any.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(any.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    }

    /**
     * The fragment in the content container is the screen currently shown, which tests compare
     * against CameraFragment, EyesAndMouthFragment and EffectsFragment.
     */
    private static Object top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Draws frames as the device's GPU would, with a GL of the test's own. */
    private static boolean drawFrames(NewPhotoActivity activity, int count) {
        ZombieGLView glView = activity.findViewById(R.id.glTestView);
        GLSurfaceView.Renderer renderer;
        try {
            // The renderer is kept in GLSurfaceView's private mRenderer field, read by reflection
            // so the test can call it itself instead of waiting for a render thread.
            Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
            rendererField.setAccessible(true);
            renderer = (GLSurfaceView.Renderer) rendererField.get(glView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Every call on this proxy does nothing and returns null, so the renderer's GL work is
        // skipped and only the app-side work it triggers runs.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null);
        // Called once per drawFrames with the view's laid-out size before any frame, as a surface
        // change precedes drawing on a device.
        renderer.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(gl);
            // Idling 50 ms after each frame lets work posted by that frame run before the next
            // one.
            AppTestSupport.idle(50);
        }
        // Always true so the call can sit inside a runUntil condition joined with &&, drawing a
        // frame on every poll.
        return true;
    }

    /** The share sheet's list, once a dialog shows one. */
    private static ListView shareSheet() {
        // Returns the first showing AlertDialog whose view is a ListView, or null, so runUntil can
        // poll until the chooser appears; isShowing skips dismissed dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog
                    && shadowOf((android.app.AlertDialog) dialog).getView() instanceof ListView) {
                return (ListView) shadowOf((android.app.AlertDialog) dialog).getView();
            }
        }
        return null;
    }

    private static void registerShareTarget(Activity activity, String type) {
        // Registers under "com.example.share" with an 8x8 bitmap icon; the share tests inspect the
        // intent aimed at this package.
        registerShareTarget(activity, type, "com.example.share",
                new android.graphics.drawable.BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    private static void registerShareTarget(Activity activity, String type, String packageName, android.graphics.drawable.Drawable icon) {
        // Each call adds one ACTION_SEND resolution for the MIME type, with the activity name
        // being the package plus ".Send" and the icon resource resolving to the given drawable, so
        // icons that are not bitmaps can be tried too.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".Send";
        target.nonLocalizedLabel = "Example share";
        target.activityInfo.icon = R.drawable.ic_launcher;
        shadowOf(activity.getPackageManager()).addDrawableResolution(packageName, R.drawable.ic_launcher, icon);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), target);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Sends down at the start, a move to the midpoint, a move to the end and up there, 50 ms
        // apart with one shared down time; a drag from (100,100) to (130,100) passes through
        // (115,100).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Object[] readEffectFile(File file) throws Exception {
        // ObjectInputStream reads values in the order they were written, so the effect object must
        // come before the int; tests expect 200 after picking Vampire and 100 after Wolf.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return new Object[] {in.readObject(), in.readInt()};
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureGivesASquarePictureAndFlipSwitchesTheCamera() throws Exception {
        ActivityController<ZombieMainActivity> home = AppTestSupport.launchHome();
        // Cameras are registered before the new-photo screen opens, since the next assertions
        // expect a camera already opened.
        addCameras(home.get());
        NewPhotoActivity activity = AppTestSupport.openNewPhotoFromHome(home);
        assertTrue(top(activity) instanceof CameraFragment);
        // The front camera, id 1, is the first one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Rect back = AppTestSupport.placeInWindow(activity.findViewById(R.id.btn_back));
        Rect flip = AppTestSupport.placeInWindow(activity.findViewById(R.id.btn_photo_flip_camera));
        Rect gallery = AppTestSupport.placeInWindow(activity.findViewById(R.id.btn_gallery));
        Rect capture = AppTestSupport.placeInWindow(activity.findViewById(R.id.btn_photo_capture));
        // Layout is judged against half the decor height: back and flip end above it, gallery and
        // capture start below it, and neither pair overlaps.
        int middle = activity.getWindow().getDecorView().getHeight() / 2;
        assertTrue(back.bottom < middle && flip.bottom < middle && gallery.top > middle && capture.top > middle);
        assertFalse(Rect.intersects(back, flip) || Rect.intersects(gallery, capture));

        // Each flip opens the other camera, so two clicks go to 0 and back to 1.
        activity.findViewById(R.id.btn_photo_flip_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btn_photo_flip_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.btn_photo_capture).performClick();
        // Capture is processed asynchronously; 600 ms of idling lets the marker screen appear
        // before the checks.
        AppTestSupport.idle(600);

        assertTrue(top(activity) instanceof EyesAndMouthFragment);
        // The 640x480 JPEG comes out as a 512x512 square.
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        assertEquals(512, activity.getCurrentBitmap().getHeight());
    }

    @Test
    public void withoutACameraTheGalleryPickOpensAtOnceAndGivesTheMarkersScreen() throws Exception {
        // No cameras are registered here, unlike the capture test.
        NewPhotoActivity activity = AppTestSupport.openNewPhotoFromHome();

        AppTestSupport.answerGalleryPick(activity, AppTestSupport.photoJpeg(800, 600));

        assertTrue(top(activity) instanceof EyesAndMouthFragment);
        // An 800x600 pick is also brought to 512x512.
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        assertEquals(512, activity.getCurrentBitmap().getHeight());
    }

    @Test
    public void aDraggedMarkerIsThePointNextPassesOnScaledToTheBitmap() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openNewPhotoFromHome();
        AppTestSupport.answerGalleryPick(activity, AppTestSupport.photoJpeg(640, 480));
        ZombieEyesAndMouthView markers = activity.findViewById(R.id.eyes_and_mouth_touch_view);
        android.graphics.Point eye = markers.getLeftEyePoint();
        int toX = eye.x - 20;
        int toY = eye.y + 10;

        // The loupe is a child of the markers view; if several children were loupes, the last one
        // found would be used.
        View loupe = null;
        for (int i = 0; i < markers.getChildCount(); i++) {
            if (markers.getChildAt(i) instanceof LoupeView) {
                loupe = markers.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        markers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, eye.x, eye.y, 0));
        markers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // The loupe shows only while a marker is being dragged and hides again on release.
        assertEquals(View.VISIBLE, loupe.getVisibility());
        markers.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        assertEquals(View.INVISIBLE, loupe.getVisibility());
        activity.findViewById(R.id.btn_next).performClick();
        AppTestSupport.idle(600);

        int bitmapSize = activity.getCurrentBitmap().getHeight();
        ZombieFaceVectors face = activity.getCurrentFaceVectors();
        // Both axes are scaled by bitmap size over the markers view's height, with integer
        // division; for a view 1024 high and a 512 bitmap, toX 301 becomes 301*512/1024 = 150.
        assertEquals(toX * bitmapSize / markers.getHeight(), face.leftEye.x);
        assertEquals(toY * bitmapSize / markers.getHeight(), face.leftEye.y);
        assertTrue(top(activity) instanceof EffectsFragment);
    }

    @Test
    public void effectsStartWithTheDefaultAFirstFrameWritesTheFaceAndVampireIsSaved() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        ZombieEffectsHorizontalScrollView strip = activity.findViewById(R.id.effects_scroll_view);
        // The default effect is named by the default_effect string as a class name; only its tile
        // shows the selection view and every other tile's is GONE.
        String defaultEffect = activity.getString(R.string.default_effect);
        for (int i = 0; i < strip.getContainer().getChildCount(); i++) {
            ZombieEffectView tile = (ZombieEffectView) strip.getContainer().getChildAt(i);
            boolean isDefault = tile.getEffect().getClass().getName().equals(defaultEffect);
            assertEquals(isDefault ? View.VISIBLE : View.GONE, tile.findViewById(R.id.selectionView).getVisibility());
        }

        // After one frame the working folder must hold the face coordinates and the five textures
        // checked next.
        drawFrames(activity, 1);

        File working = new File(ZombieDataManager.getWorkingImagePath());
        for (String name : new String[] {"FaceCoordinates.txt", "fatb.png", "fats.png", "Ufat.png", "wig2.png", "face.png"}) {
            assertTrue(name, new File(working, name).isFile());
        }

        // Effects are picked by clicking the tile's overlay view; after idling, the choice is
        // found in the working folder's effect file.
        AppTestSupport.tile(activity, Vampire.class).findViewById(R.id.overlay).performClick();
        AppTestSupport.idle(600);

        Object[] saved = readEffectFile(new File(working, "effect"));
        assertTrue(saved[0] instanceof Vampire);
        assertEquals(200, saved[1]);
        assertEquals(View.VISIBLE, AppTestSupport.tile(activity, Vampire.class).findViewById(R.id.selectionView).getVisibility());
    }

    @Test
    public void editShowsItsControlsAndApplyEndsItAfterADragOrAtOnceWithout() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        drawFrames(activity, 1);
        View editControls = activity.findViewById(R.id.edit_control_view);
        // Kept so the test can show that entering edit mode does not replace the current effect.
        ZombieEffect edit = activity.mEffectsFragment.getModel().getEffect();

        AppTestSupport.tile(activity, Edit.class).findViewById(R.id.overlay).performClick();
        assertEquals(View.VISIBLE, editControls.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shareButton).getVisibility());
        assertEquals(edit, activity.mEffectsFragment.getModel().getEffect());

        View glView = activity.findViewById(R.id.glTestView);
        // A 30-pixel horizontal drag from the view centre is enough for didEditEnough to report
        // true.
        drag(glView, glView.getWidth() / 2f, glView.getHeight() / 2f, glView.getWidth() / 2f + 30, glView.getHeight() / 2f);
        assertTrue(activity.mEffectsFragment.getModel().didEditEnough());
        activity.findViewById(R.id.edit_apply_button).performClick();
        // After enough editing, apply only raises the exit flag; the controls hide once a frame
        // has been drawn, so runUntil draws one on each poll.
        assertTrue(activity.mEffectsFragment.getModel().shouldExitEditMode);
        AppTestSupport.runUntil(() -> drawFrames(activity, 1) && editControls.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareButton).getVisibility());

        // Entering edit again without dragging, apply hides the controls at once, with no frame
        // drawn.
        AppTestSupport.tile(activity, Edit.class).findViewById(R.id.overlay).performClick();
        assertEquals(View.VISIBLE, editControls.getVisibility());
        activity.findViewById(R.id.edit_apply_button).performClick();
        assertEquals(View.INVISIBLE, editControls.getVisibility());
    }

    @Test
    public void saveImageWritesAWatermarkedJpegAddsItToTheGalleryAndShowsTheShareSheet() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        registerShareTarget(activity, "image/*");
        android.graphics.drawable.GradientDrawable vectorIcon = new android.graphics.drawable.GradientDrawable();
        vectorIcon.setSize(8, 8);
        // A second target whose icon is a GradientDrawable rather than a bitmap; the sheet is
        // still expected to list both.
        registerShareTarget(activity, "image/*", "com.example.vector", vectorIcon);
        drawFrames(activity, 1);

        // Share opens a popup menu first; frames are drawn around the wait so that renderer-side
        // work for the save can run.
        activity.findViewById(R.id.shareButton).performClick();
        AppTestSupport.runUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        AppTestSupport.choose(R.id.action_save);
        drawFrames(activity, 1);
        AppTestSupport.runUntil(() -> shareSheet() != null);
        drawFrames(activity, 1);

        File jpeg = new File(ZombieDataManager.getExportPath(), activity.mEffectsFragment.getModel().currentJpegName);
        byte[] jpegBytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
        Bitmap snapshot = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        // The saved picture matches the screen width and the effect view's height, not the 512
        // bitmap.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, snapshot.getWidth());
        assertEquals(activity.getEffectViewHeight(), snapshot.getHeight());
        // The watermark is searched for in the right half of the bottom 60 rows as a pixel whose
        // red channel exceeds 150; the top-left corner must stay below 40, so a uniformly bright
        // image would fail.
        int brightest = 0;
        for (int x = width / 2; x < width; x++) {
            for (int y = snapshot.getHeight() - 60; y < snapshot.getHeight(); y++) {
                brightest = Math.max(brightest, Color.red(snapshot.getPixel(x, y)));
            }
        }
        assertTrue("the watermark shows", brightest > 150);
        assertTrue(Color.red(snapshot.getPixel(10, 10)) < 40);

        // The first insert is the gallery entry, pointing at the exported file by its path.
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(jpeg.getPath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));

        ListView sheet = shareSheet();
        assertEquals(2, sheet.getAdapter().getCount());
        sheet.performItemClick(null, 0, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.share", shared.getPackage());
        assertEquals("file://" + jpeg.getPath(), shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    @Config(shadows = RecordingEncoder.class, instrumentedPackages = "com.apptly.glJni")
    public void shareVideoAndGifEncodeThePictureWithTheActionsSoundAndShareTheExport() throws Exception {
        // Clears commands left by earlier tests, since the list is static.
        RecordingEncoder.commands.clear();
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        registerShareTarget(activity, "video/*");
        registerShareTarget(activity, "image/gif");
        drawFrames(activity, 1);
        // Zombie actions mapped to sound names; the action is chosen at random, so the expected
        // sound is looked up from the one the model picked.
        String[] zombieSounds = {"56:zombify_meat", "57:zombify_teeth", "58:zombify_tongue", "60:zombify_reveala", "64:zombify_frenzya"};
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The effect view height is scaled by 512 over the screen width, truncated, then rounded
        // down to even by /2*2; for width 1080 and height 1500 that is 711.1, then 711, then 710.
        int videoHeight = (int) (512f / width * activity.getEffectViewHeight()) / 2 * 2;

        activity.findViewById(R.id.shareButton).performClick();
        AppTestSupport.runUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        AppTestSupport.choose(R.id.action_share_video);
        drawFrames(activity, 1);
        AppTestSupport.runUntil(() -> shareSheet() != null);

        // The first command is the video encode; its arguments are separated by newlines, so each
        // check matches an option and its value between newlines.
        String video = RecordingEncoder.commands.get(0);
        int action = activity.mEffectsFragment.getModel().currentVideoAction;
        String sound = null;
        for (String entry : zombieSounds) {
            if (entry.startsWith(action + ":")) {
                sound = entry.substring(entry.indexOf(':') + 1);
            }
        }
        assertNotNull("a zombie action", sound);
        assertTrue(video.contains("-i\n" + ZombieDataManager.getBlazarPath() + "videosound/" + sound + ".mp4\n"));
        assertTrue(video.contains("-s\n512x" + videoHeight + "\n"));
        String mp4 = ZombieDataManager.getExportPath() + "/" + activity.mEffectsFragment.getModel().currentVideoName;
        // The output file is the last argument.
        assertTrue(video.endsWith("\n" + mp4));
        // The first insert registers the video with the gallery.
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(mp4, insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        shareSheet().performItemClick(null, 0, 0);
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
        // The video's dialog is dismissed so that shareSheet, which returns the first showing one,
        // finds the GIF's sheet next.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.shareButton).performClick();
        AppTestSupport.runUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        AppTestSupport.choose(R.id.action_share_gif);
        drawFrames(activity, 1);
        // The GIF step raises the count to three, and the third command is the conversion checked
        // below.
        AppTestSupport.runUntil(() -> RecordingEncoder.commands.size() == 3 && shareSheet() != null);

        assertTrue("the GIF is converted off the main thread", RecordingEncoder.gifThread != Looper.getMainLooper().getThread());
        String gif = RecordingEncoder.commands.get(2);
        assertTrue(gif.contains("-loop\n0\n"));
        // The GIF is named like the video with "mp4" replaced by "gif".
        String gifPath = ZombieDataManager.getExportPath() + "/" + activity.mEffectsFragment.getModel().currentVideoName.replace("mp4", "gif");
        assertTrue(gif.endsWith("\n" + gifPath));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The newest insert marks the GIF by its MIME type.
        assertEquals("image/gif", inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
        shareSheet().performItemClick(null, 0, 0);
        assertEquals("image/gif", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void backSavesTheNewPictureAndTheHomeListShowsIt() throws Exception {
        ActivityController<ZombieMainActivity> home = AppTestSupport.launchHome();
        // Peeked rather than taken, so the started intent stays queued; it is later passed to
        // receiveResult as the request being answered.
        Intent started = shadowOf(home.get()).peekNextStartedActivity();
        NewPhotoActivity activity = AppTestSupport.openNewPhotoFromHome(home);
        AppTestSupport.answerGalleryPick(activity, AppTestSupport.photoJpeg(640, 480));
        activity.findViewById(R.id.btn_next).performClick();
        AppTestSupport.idle(600);
        drawFrames(activity, 1);
        AppTestSupport.tile(activity, Vampire.class).findViewById(R.id.overlay).performClick();

        activity.onBackPressed();
        // Finishing is not immediate, so runUntil waits for it.
        AppTestSupport.runUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File[] pictures = ZombieDataManager.getAllImageDirs();
        // The new picture is the second of two image folders and holds its textures and the chosen
        // effect.
        assertEquals(2, pictures.length);
        assertTrue(new File(pictures[1], "fats.png").isFile());
        assertTrue(readEffectFile(new File(pictures[1], "effect"))[0] instanceof Vampire);

        // Home receives the result and returns to the front; its list must reload to two rows, the
        // second being the new folder, without home finishing.
        shadowOf(home.get()).receiveResult(started, Activity.RESULT_OK, new Intent());
        home.restart().resume();
        ListView list = home.get().findViewById(R.id.listview_photos);
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(pictures[1], list.getAdapter().getItem(1));
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void aPictureEditedFromTheListSavesItsNewEffectThatTheListThenOpensAndShares() throws Exception {
        // Saved beforehand with Vampire and 200, this picture becomes the list's second row.
        AppTestSupport.savePicture("2026-01-05_10-00-00_11", new Vampire(), 200);
        ActivityController<ZombieMainActivity> home = AppTestSupport.launchHome();
        ListView list = home.get().findViewById(R.id.listview_photos);
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row view is built straight from the adapter to reach its three-dot button, whose
        // menu offers edit.
        list.getAdapter().getView(1, null, list).findViewById(R.id.threeDotButton).performClick();
        AppTestSupport.choose(R.id.action_edit);
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped, as it would be behind the editor.
        home.pause().stop();

        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, edit).setup().get();
        AppTestSupport.idle(600);
        // The edit intent opens the editor directly on the saved effects, with Vampire selected.
        assertTrue(activity.mEffectsFragment.getModel().getEffect() instanceof Vampire);
        assertEquals(View.VISIBLE, AppTestSupport.tile(activity, Vampire.class).findViewById(R.id.selectionView).getVisibility());
        drawFrames(activity, 1);
        AppTestSupport.tile(activity, Wolf.class).findViewById(R.id.overlay).performClick();
        activity.onBackPressed();
        AppTestSupport.runUntil(activity::isFinishing);

        File[] pictures = ZombieDataManager.getAllImageDirs();
        // Editing rewrites the same picture: there are still two folders, and the name keeps its
        // saved prefix up to the last underscore.
        assertEquals(2, pictures.length);
        assertTrue(pictures[1].getName().startsWith("2026-01-05_10-00-00_"));
        Object[] saved = readEffectFile(new File(pictures[1], "effect"));
        assertTrue(saved[0] instanceof Wolf);
        // The Wolf choice is saved with 100 in place of 200.
        assertEquals(100, saved[1]);

        shadowOf(home.get()).receiveResult(edit, Activity.RESULT_OK, new Intent());
        home.restart().resume();
        // The list reloads asynchronously, so it is polled until row 1 is the edited folder.
        AppTestSupport.runUntil(() -> pictures[1].equals(list.getAdapter().getItem(1)));
        list.performItemClick(null, 1, 1);
        // A plain row click opens the picture by passing its folder path as load_image.
        Intent reopen = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(pictures[1].toString(), reopen.getStringExtra("load_image"));
        NewPhotoActivity reopened = Robolectric.buildActivity(NewPhotoActivity.class, reopen).setup().get();
        AppTestSupport.idle(600);
        assertTrue(reopened.mEffectsFragment.getModel().getEffect() instanceof Wolf);

        // The row's share item opens the editor too; 35 frames are drawn before waiting for the
        // share menu.
        list.getAdapter().getView(1, null, list).findViewById(R.id.threeDotButton).performClick();
        AppTestSupport.choose(R.id.action_share);
        NewPhotoActivity sharing = Robolectric.buildActivity(NewPhotoActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(600);
        drawFrames(sharing, 35);
        // The row's own menu is the latest popup until the share menu opens.
        AppTestSupport.runUntil(() -> ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_save) != null);
    }
}
