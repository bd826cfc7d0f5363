/*
 * Free monsterfy effect with no title, shown with the fire demon button image, that selects DEMON
 * for either gender. Price 0 and an empty SKU are returned, while isPurchased and setPurchased
 * always throw ZombieFreeEffectException, so callers must test isFree first.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

public class Demon implements ZombieEffect {
    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_fire_demon_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return ZombieMonsterfyModel.DEMON;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws ZombieFreeEffectException {
        return 0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    /**
     * Free effects have no purchase state, so this throws rather than answering false.
     */
    @Override
    public boolean isPurchased() throws ZombieFreeEffectException {
        throw new ZombieFreeEffectException();
    }

    @Override
    public void setPurchased(boolean isPurchased) throws ZombieFreeEffectException {
        throw new ZombieFreeEffectException();
    }
}
