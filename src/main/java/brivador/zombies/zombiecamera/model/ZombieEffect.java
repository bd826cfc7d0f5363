package brivador.zombies.zombiecamera.model;

import java.io.Serializable;

/**
 * Base interface for an effect
 *
 */
public interface ZombieEffect extends Serializable {

    /**
     * title
     */
    String getTitle();

    /**
     * image resource id
     */
    int getImageResource();

    /**
     * returns the id of the effect mode
     */
    int getEffectMode(boolean isMale);

    /**
     * returns true if the effect is free
     */
    boolean isFree();

    /**
     * price of effect
     */
    double getPrice() throws ZombieFreeEffectException;


    /**
     * operation not allowed on free effects
     */
    void setPurchased(boolean isPurchased) throws ZombieFreeEffectException;

    /**
     * SKU of the effect
     */
    String getSKU() throws  ZombieFreeEffectException;

    /**
     * operation not allowed on free effects
     * @throws ZombieFreeEffectException if the effect is free
     */
    boolean isPurchased() throws ZombieFreeEffectException;
}
