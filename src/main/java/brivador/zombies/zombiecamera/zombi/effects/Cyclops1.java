/*
 * Paid cyclops effect using the second cyclops image and mode CYCLOPS1, priced at a fixed 0.99
 * under the cyclops SKU; purchase state is inherited from ZombiePaidEffect.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombiePaidEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

public class Cyclops1 extends ZombiePaidEffect {

    public int getImageResource() {
        return R.drawable.monsterfy_effect_cyclops_02_main_button;
    }

    public String getTitle() {
        return "";
    }

    /**
     * The gender flag is ignored; both cases get CYCLOPS1, a different mode from the free Cyclops
     * effect's CYCLOPS.
     */
    public int getEffectMode(boolean isMale) {
        return ZombieMonsterfyModel.CYCLOPS1;
    }

    public boolean isFree() {
        return false;
    }

    public double getPrice() throws ZombieFreeEffectException {
        return 0.99;    }

    public String getSKU() {
        return ZombieALAppController.IAP_monsterfy_cyclops;
    }
}
