/*
 * Keeps up to 200 MediaPlayers in a static table indexed by sound id and shared by every caller.
 * playSound puts a fresh player that loads and starts a packaged resource into a slot, and
 * stopSound stops one slot or all of them but keeps the players. create builds an instance by
 * reflection from a class name in a string resource.
 */
package ly.appt;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import brivador.cam.zombiecamera.R;

import java.io.IOException;
import java.lang.reflect.Constructor;

public class SoundEffects {
	public static final int NUM_PLAYER=200;
	
	static MediaPlayer[] mediaPlayer = new MediaPlayer[NUM_PLAYER]; // max 200 sound effects

	/**
	 * The constructor that create() looks up.
	 */
	public SoundEffects(Context context) {
	}
	
	/**
	 * Play sound effect
	 * @param context application context
	 * @param soundEffectId sound effect resource id
	 * @param soundId sound id
	 * @param loop should sound be looped
	 */
	public static void playSound(Context context, int soundEffectId, int soundId, boolean loop) {
		// setup and play sound
		final Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundEffectId);
		// Releasing the old player frees its native resources, so replaying an id restarts that
		// sound rather than layering a second copy.
		if (mediaPlayer[soundId] != null) {
			mediaPlayer[soundId].release();
			mediaPlayer[soundId] = null;
		}
		mediaPlayer[soundId] = new MediaPlayer();
		if (mediaPlayer[soundId] != null) {
			mediaPlayer[soundId].setLooping(loop);
			try {
				mediaPlayer[soundId].setDataSource(context, soundUri);
				// prepare() is synchronous, so the calling thread waits until the resource has
				// loaded.
				mediaPlayer[soundId].prepare();
				mediaPlayer[soundId].start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				mediaPlayer[soundId].reset();
			} catch (SecurityException e) {
				e.printStackTrace();
				mediaPlayer[soundId].reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mediaPlayer[soundId].reset();
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer[soundId].reset();
			}
		}
	}

	public static void stopSound() {
		for (int i=0;i<NUM_PLAYER;i++) {
			stopSound(i);
		}
	}
	/**
	 * soundId must be in 0 to NUM_PLAYER - 1 or the array access throws. Any exception from stop()
	 * is swallowed, so stopping a player that never started does not propagate an error.
	 */
	public static void stopSound(int soundId) {
		if (mediaPlayer[soundId]!=null) {
			try {
				mediaPlayer[soundId].stop();
			} catch (Exception e) {
			}
		}
	}
	private static Class<?> getSoundEffectsImplementation(Context context) throws Exception	{
		String className = context.getResources().getString(R.string.soundeffect_implementation);
		return Class.forName(className);
	}
	/**
	 * The named class must be SoundEffects or a subclass with a public constructor that takes a
	 * Context; otherwise getConstructor or the cast throws.
	 */
	public static SoundEffects create(Context ctx) throws Exception	{
		Class<?> implementation = getSoundEffectsImplementation(ctx);
		Constructor<?> c = implementation.getConstructor(Context.class);
		return (SoundEffects)c.newInstance(ctx);
	}
	
	public void playLaunchSound(){}
	public void stopLaunchSound(){}
}
