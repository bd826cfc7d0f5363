/*
 * Turns the class names in the effects string-array resource into effect instances, once: the
 * first call reads the resource and instantiates each class by reflection, and the static array it
 * fills is the same array returned by every later call.
 */
package brivador.zombies.zombiecamera.model;

import android.util.Log;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ZombieAppEffectFactory {
    private static ZombieEffect[] effects = null;

    public static ZombieEffect[] getEffects() {
        if (effects == null) {
            String[] effectsImpl = ApptlyApplication.context().getResources().getStringArray(R.array.effects);

            List<ZombieEffect> effectImpls = new ArrayList<ZombieEffect>(10);
            for (String currEffect : effectsImpl) {
                try {
                    Class<? extends ZombieEffect> clazz = (Class<? extends ZombieEffect>) Class.forName(currEffect);
                    Constructor<?> ctor = clazz.getConstructor();
                    // Needs a public no-argument constructor; any failure is logged and skipped
                    // below, so the array can be shorter than the resource list, even empty.
                    effectImpls.add((ZombieEffect) ctor.newInstance());
                } catch (Exception e) {
                    Log.w("AppEffectFactory", "Implementation for Effect " + currEffect + " not found or is not correct", e);
                }
            }

            effects = new ZombieEffect[effectImpls.size()];
            effectImpls.toArray(effects);
            return effects;

        } else {
            return effects;
        }
    }
}
