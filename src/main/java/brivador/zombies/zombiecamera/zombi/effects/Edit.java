/*
 * Free entry drawn with the selection circle image whose title is the localized action_edit
 * string, read from the application context on every call; it selects the EDIT mode for either
 * gender. Price 0 and an empty SKU are returned, while isPurchased and setPurchased always throw
 * ZombieFreeEffectException.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

public class Edit implements ZombieEffect {
    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    @Override
    public String getTitle() {
        return ApptlyApplication.context().getString(R.string.action_edit);
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return ZombieMonsterfyModel.EDIT;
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
     * Callers must check isFree first, since this always throws.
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
