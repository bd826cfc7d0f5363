package brivador.zombies.zombiecamera.home;

import static org.junit.Assert.assertNotNull;

import brivador.zombies.zombiecamera.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theLaunchBuildsTheSoundEffects() throws Exception {
        ZombieMainActivity home = AppTestSupport.launchHome().get();
        assertNotNull(home.mSoundEffects);
    }
}
