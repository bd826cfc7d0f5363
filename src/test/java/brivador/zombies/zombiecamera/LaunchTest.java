/*
 * Launches the home screen on a fresh install under Robolectric and checks that the bundled assets
 * are unpacked and the camera screen opens. It then checks that coming back from the camera with a
 * result, while no picture exists yet, opens the camera exactly one more time.
 */
package brivador.zombies.zombiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import brivador.zombies.zombiecamera.home.ZombieMainActivity;

import java.io.File;

import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchUnpacksAssetsAndOpensTheCameraWhenNoPictureExists() throws Exception {
        ActivityController<ZombieMainActivity> controller = AppTestSupport.launchHome();
        ZombieMainActivity home = controller.get();

        // The assets land in the blazar folder under the app's files folder; videosound must exist
        // as a folder and each listed mesh, point and texture file as a plain file.
        File blazar = new File(home.getFilesDir(), "blazar");
        assertTrue(new File(blazar, "videosound").isDirectory());
        for (String name : new String[] {"face_mesh.bin", "brft_mesh.bin", "age_mrph_mesh.bin", "mrph_point.txt", "teeth.tga", "teeth_old.tga"}) {
            assertTrue(name, new File(blazar, name).isFile());
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), started.getComponent().getClassName());

        // The activity is paused and stopped before the result arrives and then restarted and
        // resumed, as when the user returns from the camera; the launch checked below happens on
        // that way back.
        controller.pause().stop();
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent());
        controller.restart().resume();
        assertEquals(NewPhotoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull("the camera opens once", shadowOf(home).getNextStartedActivity());
    }
}
