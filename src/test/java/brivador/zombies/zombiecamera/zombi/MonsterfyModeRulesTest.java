/*
 * Robolectric checks of the per-mode rules in ZombieMonsterfyModel: the content type and name each
 * mode reports, what the constructor writes to the effect file and to
 * ZombieALAppController.currentMonsterType, which video action and sound a mode picks, and the
 * video length and delay set for an action. Each test gets a fresh model from createModel, but
 * currentMonsterType is static, so a value one test sets stays until the next model is built.
 */
package brivador.zombies.zombiecamera.zombi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;
import brivador.zombies.zombiecamera.zombi.effects.Wolf;
import brivador.zombies.zombiecamera.zombi.effects.Zombie0;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonsterfyModeRulesTest {

    /**
     * Gives every test an empty directory for the model's storage path; the constructor writes its
     * effect file there.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ZombieMonsterfyModel model;

    @Before
    public void createModel() {
        ZombieFaceVectors face = new ZombieFaceVectors(new Point(180, 220), new Point(330, 220), new Point(256, 360));
        model = new ZombieMonsterfyModel(RuntimeEnvironment.getApplication(), temp.getRoot().getPath(),
                Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), face, new Zombie0(), true);
    }

    @Test
    public void contentTypeFollowsTheMonsterTypeAndContentNameTheExactMode() {
        // The type follows the monster family, whatever the variant; EDIT is not a monster mode
        // and reports the empty string.
        assertEquals("Zombie", model.getContentType(ZombieMonsterfyModel.ZOMBIE2));
        assertEquals("Werewolf", model.getContentType(ZombieMonsterfyModel.WOLF4));
        assertEquals("Demon", model.getContentType(ZombieMonsterfyModel.LIGHTNINGDEMON));
        assertEquals("", model.getContentType(ZombieMonsterfyModel.EDIT));

        // The name identifies the exact variant; BUYALL, like EDIT, has none.
        assertEquals("werewolf_ghost_eye", model.getContentName(ZombieMonsterfyModel.WOLF2));
        assertEquals("cyclops_green_skin", model.getContentName(ZombieMonsterfyModel.CYCLOPS1));
        assertEquals("", model.getContentName(ZombieMonsterfyModel.BUYALL));
    }

    @Test
    public void aNewPhotosModelSavesItsEffectsModeAndTakesItsMonsterType() {
        new ZombieMonsterfyModel(RuntimeEnvironment.getApplication(), temp.getRoot().getPath(),
                Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), model.face, new Wolf(), true);

        assertEquals(ZombieMonsterfyModel.WOLF, ZombieMonsterfyEffectFile.readMonsterfyFile(temp.getRoot() + "/effect").monster_effect);
        // The monster type is the mode integer-divided by 10.
        assertEquals(ZombieMonsterfyModel.WOLF / 10, ZombieALAppController.currentMonsterType);
    }

    @Test
    public void theVideoActionComesFromTheMonsterTypesSet() {
        model.monster_effect = ZombieMonsterfyModel.WOLF2;
        // The action is random, so twenty draws make a value outside wolf_video_actions likely to
        // show; the message names the offending action.
        for (int i = 0; i < 20; i++) {
            int action = model.getRandomVideoAction();
            assertTrue(String.valueOf(action), Arrays.stream(model.wolf_video_actions).anyMatch(a -> a == action));
        }
        model.monster_effect = ZombieMonsterfyModel.GHOST1;
        // GHOST1 always yields 90, and EDIT yields 0.
        assertEquals(90, model.getRandomVideoAction());
        model.monster_effect = ZombieMonsterfyModel.EDIT;
        assertEquals(0, model.getRandomVideoAction());
    }

    @Test
    public void theSoundIsLookedUpInTheTableOfTheCurrentMonsterType() {
        // Action 0 gives the idle video sound; stripping its file name leaves the sound folder
        // that every later expectation is built on.
        String sounds = model.getVideoSoundPath(0).replace("zombify_idle_video.mp4", "");
        assertTrue(sounds.endsWith("blazar/videosound/"));

        // The type is read at call time, so setting it switches the sound table without a new
        // model.
        ZombieALAppController.currentMonsterType = 10;
        assertEquals(sounds + "wolf_growla22050m.mp4", model.getVideoSoundPath(34));
        ZombieALAppController.currentMonsterType = 120;
        assertEquals(sounds + "reveala22050m.mp4", model.getVideoSoundPath(17));
        ZombieALAppController.currentMonsterType = 150;
        assertEquals(sounds + "robotify_revealb.mp4", model.getVideoSoundPath(61));
        ZombieALAppController.currentMonsterType = 130;
        assertEquals(sounds + "monsterify_lighting_demon_video.mp4", model.getVideoSoundPath(93));
        // Action 17 has an entry under type 120 but none under 130, and a missing entry gives just
        // the extension.
        assertEquals(sounds + ".mp4", model.getVideoSoundPath(17));
    }

    /**
     * The video fields are declared on ZombieModel, so getDeclaredField must be called on that
     * class rather than on the subclass; setAccessible lets the test read them whatever their
     * visibility.
     */
    private int videoField(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = brivador.zombies.zombiecamera.blazar.ZombieModel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(model);
    }

    @Test
    public void theVideoLengthAndDelayDependOnTheAction() throws Exception {
        model.setCurrentVideoParameters(64);
        assertEquals(10000, videoField("currentVideoLength"));
        assertEquals(0, videoField("currentVideoDelay"));
        model.setCurrentVideoParameters(73);
        assertEquals(20000, videoField("currentVideoLength"));
        model.setCurrentVideoParameters(56);
        assertEquals(6000, videoField("currentVideoLength"));
        assertEquals(0, videoField("currentVideoDelay"));
    }
}
