/*
 * Checks that both effect files read back the effect and setting they were written with, and what
 * each gives when the file holds damaged bytes. Each test writes to a file in its own temporary
 * folder.
 */
package brivador.zombies.zombiecamera.zombi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brivador.zombies.zombiecamera.blazar.ZombieEffectFile;
import brivador.zombies.zombiecamera.zombi.effects.Ghost;
import brivador.zombies.zombiecamera.zombi.effects.Vampire;
import brivador.zombies.zombiecamera.zombi.effects.Zombie2;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectFileRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theMonsterfyEffectFileKeepsEffectAndModeAndFallsBackToGhostOnDamage() throws Exception {
        String path = new File(temp.getRoot(), "effect").getPath();
        // A Vampire with monster_effect 200 is written and read back unchanged.
        new ZombieMonsterfyEffectFile(new Vampire(), 200).writeFile(path);
        ZombieMonsterfyEffectFile read = ZombieMonsterfyEffectFile.readMonsterfyFile(path);
        assertTrue(read.getEffect() instanceof Vampire);
        assertEquals(200, read.monster_effect);

        // Four arbitrary bytes replace the file; reading then gives Ghost with 400, and reading
        // the same damaged file again gives 400 once more.
        Files.write(new File(path).toPath(), new byte[] {1, 2, 3, 4});
        ZombieMonsterfyEffectFile fallback = ZombieMonsterfyEffectFile.readMonsterfyFile(path);
        assertTrue(fallback.getEffect() instanceof Ghost);
        assertEquals(400, fallback.monster_effect);
        assertEquals(400, ZombieMonsterfyEffectFile.readMonsterfyFile(path).monster_effect);
    }

    @Test
    public void theBaseEffectFileKeepsEffectAndGenderAndFallsBackToTheThirdEffect() throws Exception {
        String path = new File(temp.getRoot(), "effect").getPath();
        // The base file stores the effect and a male flag, here false.
        new ZombieEffectFile(new Vampire(), false).writeFile(path);
        ZombieEffectFile read = ZombieEffectFile.read(path);
        assertTrue(read.getEffect() instanceof Vampire);
        assertFalse(read.isMale());

        // After damage the base file reads as Zombie2 and male.
        Files.write(new File(path).toPath(), new byte[] {9, 9});
        ZombieEffectFile fallback = ZombieEffectFile.read(path);
        assertTrue(fallback.getEffect() instanceof Zombie2);
        assertTrue(fallback.isMale());
    }
}
