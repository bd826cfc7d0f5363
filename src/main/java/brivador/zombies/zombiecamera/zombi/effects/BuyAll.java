/*
 * Paid entry titled Buy all, drawn with the selection circle image, priced at a fixed 3.99 and
 * sold under the buy-all SKU; purchase state is inherited from ZombiePaidEffect.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombiePaidEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

public class BuyAll extends ZombiePaidEffect {
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    public String getTitle() {
        return "Buy all";
    }

    /**
     * The gender flag is ignored; BUYALL is returned in both cases.
     */
    public int getEffectMode(boolean isMale) {
        return ZombieMonsterfyModel.BUYALL;
    }

    public boolean isFree() {
        return false;
    }

    public double getPrice() throws ZombieFreeEffectException {
        return 3.99;
    }

    public String getSKU() {
        return ZombieALAppController.IAP_monsterfy_buyall;
    }
}
