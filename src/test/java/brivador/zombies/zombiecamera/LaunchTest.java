package brivador.zombies.zombiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import brivador.zombies.zombiecamera.home.ZombieMainActivity;

import java.io.File;

import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchUnpacksAssetsAndOpensTheCameraWhenNoPictureExists() throws Exception {
        ZombieMainActivity home = AppTestSupport.launchHome().get();

        File blazar = new File(home.getFilesDir(), "blazar");
        assertTrue(new File(blazar, "videosound").isDirectory());
        for (String name : new String[] {"face_mesh.bin", "brft_mesh.bin", "age_mrph_mesh.bin", "mrph_point.txt", "teeth.tga", "teeth_old.tga"}) {
            assertTrue(name, new File(blazar, name).isFile());
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), started.getComponent().getClassName());
    }
}
