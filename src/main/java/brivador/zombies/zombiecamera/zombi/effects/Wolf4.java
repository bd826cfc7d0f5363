/*
 * Describes a free effect whose button image is the fourth werewolf one and whose mode code is
 * WOLF4 for both sexes. Title and SKU are empty and the price is 0.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

/**
 * Wolf model
 * 
 */
public class Wolf4 implements ZombieEffect {

	public int getImageResource()	{ return R.drawable.monsterfy_effect_werewolf_04_main_button; }
	public String getTitle()		{ return "";}
	public int getEffectMode(boolean isMale) {return ZombieMonsterfyModel.WOLF4; }

	public boolean isFree()			{ return true;}
	public double getPrice()		throws ZombieFreeEffectException	{ return 0; }
	public String getSKU()			{ return "";}		
	/**
	 * Neither purchase method has state to act on; each throws ZombieFreeEffectException, so test
	 * isFree() before calling them.
	 */
	public boolean isPurchased()	throws ZombieFreeEffectException	{ throw new ZombieFreeEffectException();}
	public void setPurchased(boolean isPurchased)	throws ZombieFreeEffectException	{ throw new ZombieFreeEffectException();}
}
