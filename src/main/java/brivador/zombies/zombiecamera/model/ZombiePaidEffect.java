package brivador.zombies.zombiecamera.model;

import brivador.zombies.zombiecamera.ZombieALAppController;

/**
 * Base of the paid effects: the purchase flag is kept in ZombieALAppController's shared
 * preferences under the effect's SKU, where didPurchase() and didPurchaseAll() read it.
 */
public abstract class ZombiePaidEffect implements ZombieEffect {

    @Override
    public boolean isPurchased() {
        return ZombieALAppController.getSharedPreference().getBoolean(getSKU(), false);
    }

    @Override
    public void setPurchased(boolean isPurchased) {
        ZombieALAppController.getSharedPreference().edit().putBoolean(getSKU(), isPurchased).commit();
    }

    /**
     * A paid effect always has a SKU, so it throws no ZombieFreeEffectException.
     */
    @Override
    public abstract String getSKU();
}
