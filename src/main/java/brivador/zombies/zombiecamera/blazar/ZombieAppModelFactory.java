/*
 * Builds ZombieModel instances by reflection. The concrete class name comes from a string
 * resource, so app resources pick the implementation. Both factory methods resolve that class the
 * same way, then call a public constructor whose parameter types must match exactly. A missing
 * class or a missing constructor reaches the caller as an exception.
 */
package brivador.zombies.zombiecamera.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;

import java.lang.reflect.Constructor;

public class ZombieAppModelFactory {
	static private Class<?> getModelImplementation(Context context) throws Exception {
		String modelPath = context.getResources().getString(R.string.blazar_model_implementation);
		Class<?> modelImplClass = Class.forName(modelPath);
		return modelImplClass;
	}
	
	static public ZombieModel load(Context context, String modelPath) throws Exception {
		Class<?> modelImplClass = getModelImplementation(context);
		// load needs a public constructor taking exactly (Context, String).
		Constructor<?> constructor = modelImplClass.getConstructor(Context.class, String.class);
		ZombieModel model = (ZombieModel) constructor.newInstance(context, modelPath);
		return model;
	}
	
	static public ZombieModel create(Context context, String imageDirPath, Bitmap bitmap,
			ZombieFaceVectors zombieFaceVectors, ZombieEffect effect, boolean isMale) throws Exception {
		Class<?> modelImplClass = getModelImplementation(context);
		// The last parameter is matched as primitive boolean.class, so a constructor declared with
		// Boolean would not be found.
		Constructor<?> constructor =
				modelImplClass.getConstructor(Context.class, String.class, Bitmap.class,
						ZombieFaceVectors.class, ZombieEffect.class, boolean.class);
		ZombieModel model = (ZombieModel)
				constructor.newInstance(context, imageDirPath, bitmap, zombieFaceVectors, effect, isMale);
		return model;
	}

}
