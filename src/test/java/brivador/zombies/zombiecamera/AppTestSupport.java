package brivador.zombies.zombiecamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.datamanager.ZombieStorageHelper;
import brivador.zombies.zombiecamera.home.ZombieMainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and runs the main looper the way a device would. */
public class AppTestSupport {

    /** The app's statics outlive a test in Robolectric's sandbox; a new process starts without them. */
    public static void resetAppStatics() {
        ZombieStorageHelper.setFinishedCopying(false);
        ZombieDataManager.mainStoragePath = null;
        ZombieDataManager.internalStoragePath = null;
        ZombieMainActivity.shouldLaunchCamera = false;
        ZombieALAppController.shouldLaunchPhotoGallery = false;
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
}
