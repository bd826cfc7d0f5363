/*
 * Paid monsterfy effect with no title, priced at a fixed 0.99 and sold under the lightning demon
 * SKU; isPurchased and setPurchased are inherited from ZombiePaidEffect.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombiePaidEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

public class LightningDemon extends ZombiePaidEffect {
    public int getImageResource(){
        return R.drawable.monsterfy_effect_lighting_demon_main_button;
    }

    public String getTitle(){
        return "";
    }

    /**
     * The gender flag is ignored; both cases get LIGHTNINGDEMON.
     */
    public int getEffectMode(boolean isMale){
        return ZombieMonsterfyModel.LIGHTNINGDEMON;
    }

    public boolean isFree() {
        return false;
    }

    public double getPrice() throws ZombieFreeEffectException {
        return 0.99;
    }

    public String getSKU() {
        return ZombieALAppController.IAP_monsterfy_lightningdemon;
    }
}
