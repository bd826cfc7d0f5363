/*
 * Turns the class names in the effects string-array resource into new effect instances by
 * reflection on every call, without caching; the latest array is also stored in the static field.
 */
package brivador.zombies.zombiecamera.zombi;

import android.util.Log;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.model.ZombieEffect;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * ZombieEffect Factory built from the effect class names in the resources
 *
 */
public class ZombieMonsterfyEffectFactory {

    private static ZombieEffect[] effects = null;

    public static ZombieEffect[] getEffects() {
            String[] effectsImpl = ApptlyApplication.context().getResources().getStringArray(R.array.effects);

            List<ZombieEffect> effectImpls = new ArrayList<ZombieEffect>(10);
            for (String currEffect : effectsImpl) {
                try {
                    Class<? extends ZombieEffect> clazz = (Class<? extends ZombieEffect>) Class.forName(currEffect);
                    Constructor<?> ctor = clazz.getConstructor();
                    effectImpls.add((ZombieEffect) ctor.newInstance());
                } catch (Exception e) {
                    // A class that is missing, lacks a public no-argument constructor or is not an
                    // effect is logged and skipped, so the array may be shorter than the resource
                    // list or empty.
                    Log.w("MonsterEffectFactory", "Implementation for Effect " + currEffect + " not found or is not correct", e);
                }
            }

            effects = new ZombieEffect[effectImpls.size()];
            effectImpls.toArray(effects);
            return effects;
    }
}
