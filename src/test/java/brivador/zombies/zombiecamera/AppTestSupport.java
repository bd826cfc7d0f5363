package brivador.zombies.zombiecamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.datamanager.ZombieStorageHelper;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectView;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectsHorizontalScrollView;
import brivador.zombies.zombiecamera.home.ZombieMainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import brivador.cam.zombiecamera.R;
import ly.appt.newphoto.NewPhotoActivity;

/** Starts the app as its launcher does and runs the main looper the way a device would. */
public class AppTestSupport {

    /** The app's statics outlive a test in Robolectric's sandbox; a new process starts without them. */
    public static void resetAppStatics() {
        ZombieStorageHelper.setFinishedCopying(false);
        ZombieDataManager.mainStoragePath = null;
        ZombieDataManager.internalStoragePath = null;
        ZombieMainActivity.shouldLaunchCamera = false;
        ZombieALAppController.shouldLaunchPhotoGallery = false;
        ZombieALAppController.currentMonsterType = -1;
    }

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the app did not get there in time", condition.getAsBoolean());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the home screen and runs it past the splash's delays. */
    public static ActivityController<ZombieMainActivity> launchHome() throws InterruptedException {
        resetAppStatics();
        ActivityController<ZombieMainActivity> home = Robolectric.buildActivity(ZombieMainActivity.class).setup();
        runUntil(ZombieStorageHelper::getFinishedCopying);
        runUntil(() -> home.get().getFragmentManager().findFragmentByTag("PhotoListFragment") != null);
        idle(1000);
        return home;
    }

    /** The new-photo screen as the home screen starts it on a first run. */
    public static NewPhotoActivity openNewPhotoFromHome() throws InterruptedException {
        return openNewPhotoFromHome(launchHome());
    }

    /** The new-photo screen that the home screen started; home goes to the background meanwhile. */
    public static NewPhotoActivity openNewPhotoFromHome(ActivityController<ZombieMainActivity> home) throws InterruptedException {
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, started).setup().get();
        idle(600);
        return activity;
    }

    /** A JPEG photo, a face-coloured oval on a dark background. */
    public static byte[] photoJpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(width * 0.25f, height * 0.2f, width * 0.75f, height * 0.8f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Answers the screen's gallery pick with a picture offered by a content uri. */
    public static void answerGalleryPick(Activity activity, byte[] jpeg) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_PICK.equals(pick.intent.getAction()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle(600);
    }

    /** From a first launch through the gallery pick and the markers' Next to the effects screen. */
    public static NewPhotoActivity openEffectsScreen() throws InterruptedException {
        NewPhotoActivity activity = openNewPhotoFromHome();
        answerGalleryPick(activity, photoJpeg(640, 480));
        activity.findViewById(R.id.btn_next).performClick();
        idle(1000);
        return activity;
    }

    /** images/ where the app keeps its pictures, as its data manager places it. */
    public static File imagesDir() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return new File(ZombieStorageHelper.getAvailableStoragePath(app), app.getPackageName() + "/images");
    }

    /** A picture as the app saves it: a folder with the thumbnail fats.png and the effect file. */
    public static File savePicture(String folderName, brivador.zombies.zombiecamera.model.ZombieEffect effect, int mode)
            throws IOException {
        File folder = new File(imagesDir(), folderName);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "fats.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "effect")))) {
            out.writeObject(effect);
            out.writeInt(mode);
        }
        return folder;
    }

    /** The view's place in its window, once it is seen to show there whole, where a finger reaches it. */
    public static Rect placeInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect place = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        View window = view.getRootView();
        assertTrue(view + " shows inside the window at " + place, view.isShown() && !place.isEmpty()
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(place));
        return place;
    }

    /** Taps an item of the popup menu that shows. */
    public static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle(100);
    }

    /** The effect strip's tile of the given effect class. */
    public static ZombieEffectView tile(Activity activity, Class<?> effectClass) {
        LinearLayout strip = ((ZombieEffectsHorizontalScrollView) activity.findViewById(R.id.effects_scroll_view)).getContainer();
        for (int i = 0; i < strip.getChildCount(); i++) {
            ZombieEffectView tile = (ZombieEffectView) strip.getChildAt(i);
            if (tile.getEffect().getClass() == effectClass) {
                return tile;
            }
        }
        throw new AssertionError("no tile for " + effectClass);
    }
}
