/*
 * Describes a paid effect: its button image, an empty title, the ROBOT mode code for either value
 * of isMale, and a fixed price of 0.99.
 */
package brivador.zombies.zombiecamera.zombi.effects;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombiePaidEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

/**
 * Robot model
 * 
 */
public class Robot extends ZombiePaidEffect {

	public int getImageResource()	{ return R.drawable.monsterfy_effect_robot_main_button; }
	public String getTitle()		{ return "";}
	public int getEffectMode(boolean isMale) {return ZombieMonsterfyModel.ROBOT; }

	public boolean isFree()			{ return false;}
	public double getPrice()		throws ZombieFreeEffectException	{ return 0.99; }
	/**
	 * The SKU is the in-app purchase id for this effect, read from ZombieALAppController.
	 */
	public String getSKU()			{ return ZombieALAppController.IAP_monsterfy_robot;}
}
