/*
 * Free ghost effect with the second ghost image, titled Invite, selecting GHOST1 for either
 * gender. Price 0 and an empty SKU are returned, while isPurchased and setPurchased always throw
 * ZombieFreeEffectException.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

public class Ghost1 implements ZombieEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghost_main_02_button;
    }

    @Override
    public String getTitle() {
        return "Invite";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return ZombieMonsterfyModel.GHOST1;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    /**
     * Returns 0 rather than throwing, although the interface allows ZombieFreeEffectException
     * here.
     */
    @Override
    public double getPrice() throws ZombieFreeEffectException {
        return 0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    /**
     * Free effects have no purchase state, so callers must test isFree before this call.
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
