/*
 * Persists one chosen effect object and an int monster mode to a file with Java object
 * serialization and reads them back. readMonsterfyFile reads the effect and then the int, and when
 * the file is missing or unreadable it builds a default from the first factory effect with mode
 * GHOST and writes that to the same path, so a read can create or overwrite the file. Read and
 * write errors are logged rather than thrown.
 */
package brivador.zombies.zombiecamera.zombi;

import android.util.Log;

import brivador.zombies.zombiecamera.blazar.ZombieEffectFile;
import brivador.zombies.zombiecamera.model.ZombieEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * reads and writes the monsterfy effect file
 */
class ZombieMonsterfyEffectFile extends ZombieEffectFile {

    /**
     * Stored as a plain int after the effect object, not inside it.
     */
    protected int monster_effect;

    /**
     * Delegates to readMonsterfyFile, which always returns a file and writes defaults when
     * reading fails.
     */
    public static ZombieEffectFile read(String path) {
        return ZombieMonsterfyEffectFile.readMonsterfyFile(path);
    }

    ZombieMonsterfyEffectFile(ZombieEffect effect, int monster_effect) {
        super(effect, true);
        this.monster_effect = monster_effect;
    }

    @Override
    public void writeFile(String path) {
        File configFile = new File(path);
        // The old file is deleted before writing, so a failed write leaves no file or a partial
        // one, which the next read replaces with defaults.
        if (configFile.exists()) {
            configFile.delete();
        }

        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(configFile));

            // The write order, effect object then int, must match the reads in readMonsterfyFile.
            oos.writeObject(this.effect);
            oos.writeInt(this.monster_effect);

            oos.flush();
        } catch (Exception ex) {
            Log.e("MonsterfyEffectFile", "Could not record effect", ex);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception ex) {
                    Log.e("MonsterfyEffectFile", "Could not close ObjectInputStream", ex);
                }
            }
        }
    }

    private static ZombieMonsterfyEffectFile createDefaultEffectFile(String path) {
        // Defaults to the first loaded effect with monster_effect GHOST. The index throws if the
        // factory loads no effects.
        ZombieMonsterfyEffectFile file = new ZombieMonsterfyEffectFile(ZombieMonsterfyEffectFactory.getEffects()[0], ZombieMonsterfyModel.GHOST);
        file.writeFile(path);
        return file;
    }

    public static ZombieMonsterfyEffectFile readMonsterfyFile(String path) {
        ZombieMonsterfyEffectFile me;
        File configFile = new File(path);
        if (configFile.exists()) {
            ObjectInputStream stream = null;
            try {
                stream = new ObjectInputStream(new FileInputStream(configFile));

                // Java evaluates arguments left to right, so readObject runs before readInt,
                // matching the write order.
                me = new ZombieMonsterfyEffectFile((ZombieEffect) stream.readObject(), stream.readInt());
            } catch (Exception ex) {
                Log.e("MonsterfyEffectFile", "Could not read effect file", ex);
                // An unreadable file is overwritten with defaults while this input stream is still
                // open; it is closed in the finally block.
                me = createDefaultEffectFile(path);

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ex) {
                        Log.e("MonsterfyEffectFile", "Could not close ObjectInputStream", ex);
                    }
                }
            }

        } else {
            Log.i("MonsterfyEffectFile", "Could not find an effect file. Setting defaults.");
            me = createDefaultEffectFile(path);
        }
        return me;
    }

}
