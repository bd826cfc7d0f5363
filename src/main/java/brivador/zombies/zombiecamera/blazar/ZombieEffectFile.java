/*
 * Stores the chosen ZombieEffect and a male flag with Java serialization, and restores them. read
 * returns the stored pair when the file deserializes. Otherwise it builds a default from the
 * effect list and writes that back, so the next read normally finds a file. Writing and reading
 * must keep the same order: the effect object first, then the boolean.
 */
package brivador.zombies.zombiecamera.blazar;

import android.util.Log;

import brivador.zombies.zombiecamera.model.ZombieAppEffectFactory;
import brivador.zombies.zombiecamera.model.ZombieEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ZombieEffectFile {
	
	public ZombieEffect effect;
	protected boolean isMale = true;
	private static final int defaultEffectIndex = 2;
	
	public ZombieEffectFile(ZombieEffect effect, boolean isMale) {
		super();
		this.effect = effect;
		this.isMale = isMale;
	}
	
	public ZombieEffect getEffect() {
		return effect;
	}
	
	
	public boolean isMale() {
		return isMale;
	}

	/**
	 * Any existing file is deleted before writing. Failures are only logged, so callers get no
	 * signal that the write did not happen.
	 */
	public void writeFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream (new FileOutputStream(file));
			out.writeObject(effect);
			out.writeBoolean(isMale);
			out.flush();
		} catch (Exception exc) {
			Log.e("EffectFile", "Could not record effect", exc);
		} finally {
			try {
				if (out != null) {
					out.close();	
				}
			} catch (Exception exc2) {
				Log.e("EffectFile", "Could not close ObjectInputStream", exc2);
			}
		} 
	}
	
	/**
	 * With the default index 2, a list of five effects gives effects[2], and a list of two gives
	 * effects[1], the last one. The result is also written to filePath.
	 */
	private static ZombieEffectFile createDefaultEffectFile(String filePath) {
		
		ZombieEffect[] effectArray = ZombieAppEffectFactory.getEffects();
		
		int effectIndex = 0;
		
		// fall back to the last effect when the default index is out of range
		if(effectArray.length <= defaultEffectIndex) {
			effectIndex = effectArray.length - 1; 
		} else {
			effectIndex = defaultEffectIndex;
		}
		
		ZombieEffectFile file = new ZombieEffectFile(effectArray[effectIndex], true);
		file.writeFile(filePath);
		return file; 
	}
	
	public static ZombieEffectFile read(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				// Java evaluates arguments left to right, so readObject runs before readBoolean,
				// matching the write order. A cast or stream failure falls through to a freshly
				// written default.
				return new ZombieEffectFile((ZombieEffect)in.readObject(), in.readBoolean());
			} catch (Exception exc) {
				Log.e("EffectFile", "Could not read effect file", exc);
				return createDefaultEffectFile(filePath);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception exc2) {
					Log.e("EffectFile", "Could not close ObjectInputStream", exc2);
				}
			} 		
		} else {
			Log.i("EffectFile", "Could not find an effect file. Setting defaults from Wolfify V1");
			return createDefaultEffectFile(filePath);
		}
	}
}
