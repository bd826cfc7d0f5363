/*
 * Ties a saved photo to one monster effect mode and drives the native GL library, the effect strip
 * and timed reveal animations from that mode. Each mode code divided by 10 gives a monster type:
 * switches and the static ZombieALAppController.currentMonsterType use it, so variants such as
 * WOLF2 share a type with WOLF. The new-photo constructor writes the mode to an "effect" file
 * under the photo directory, and the reopen constructor reads it back. Reveal runs from
 * handleRevealActions through a sleeping worker thread and the static handler into
 * playRevealAnimation. Video actions are picked per type, then mapped to lengths and sound paths.
 */
package brivador.zombies.zombiecamera.zombi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.RotateGestureDetector;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.blazar.ZombieModel;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectView;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectsHorizontalScrollView;
import brivador.zombies.zombiecamera.helper.ZombieGLSnapshotHelper;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;

import com.apptly.glJni.GL2JNILib;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.SoundEffects;
import ly.appt.newphoto.NewPhotoActivity;

@SuppressLint("NewApi")
public class ZombieMonsterfyModel extends ZombieModel{
	public static final int NONE_ACTION_INDEX = 0;

	/**
	 * Mode codes; integer division by 10 gives the monster type, e.g. WOLF4 104 gives 10 like
	 * WOLF, and GHOST1 401 gives 40 like GHOST. EDIT and BUYALL are strip entries with no content
	 * type: EDIT switches setEffect into edit mode, and BUYALL is hidden once everything is
	 * purchased.
	 */
	public static final int ZOMBIE0 = 0;
	public static final int ZOMBIE1 = 10;
	public static final int ZOMBIE2 = 20;
	public static final int WOLF = 100;
	public static final int WOLF2 = 102;
	public static final int WOLF4 = 104;
	public static final int VAMPIRE = 200;
	public static final int GHOUL = 300;
	public static final int GHOST = 400;
	public static final int GHOST1 = 401;
	public static final int GHOST2 = 402;
	public static final int DEVIL=501;
	public static final int PUPPET = 600;
	public static final int INSECT = 700;
	public static final int CYCLOPS = 800;
	public static final int CYCLOPS1 = 801;
	public static final int BRIDE = 900;
	public static final int CLOWN = 1000;
	public static final int DEMON = 1100;
	public static final int MEDUSA = 1200;
	public static final int LIGHTNINGDEMON = 1300;
	public static final int ALIEN = 1400;
	public static final int ROBOT = 1500;
	public static final int EDIT = 9999;
	public static final int BUYALL = 10000;
	
	/**
	 * Created when the class loads, so it is bound to that thread's looper; the worker threads
	 * below post back through it.
	 */
	private static final Handler handler = new Handler();
	
	/**
	 * Only readEffectFile sets this, so it keeps the default 0 for a new photo; didChangeEffect
	 * compares monster_effect against it.
	 */
	protected int monster_effect_org;
	protected int monster_effect;
	
	/**
	 * Event ids for startMonsterfyEvent; only ELECTROCUTE is passed anywhere in this class.
	 */
	public final int MONSTERFY_EVENT_TOUCHOFSUN = 0;
	public final int MONSTERFY_EVENT_SILVERCROSS = 1;
	public final int MONSTERFY_EVENT_HOLYWATER = 2;
	public final int MONSTERFY_EVENT_REDEYE = 3;
	public final int MONSTERFY_EVENT_FULLMOON = 4;
	public final int MONSTERFY_EVENT_GUNSHOTPISTOL = 5;
	public final int MONSTERFY_EVENT_GUNSHOTSHOTGUN = 6;
	public final int MONSTERFY_EVENT_GUNSHOTMACHINEGUN = 7;
	public final int MONSTERFY_EVENT_FIRE = 8;
	public final int MONSTERFY_EVENT_PIRANHA = 9;
	public final int MONSTERFY_EVENT_ELECTROCUTE = 10;
		
	public Bitmap bitmap;
	public ZombieFaceVectors face;
	
	/**
	 * Candidate action ids per table; getRandomVideoAction picks one uniformly, and several
	 * monster types reuse the zombie and vampire tables.
	 */
	int zombie_video_actions[] = new int[]{56,57,58,60,64};
	int vampire_video_actions[] = new int[] {17,18,19,21,22};
	int wolf_video_actions[] = new int[]{20, 21, 22,34,35};
	int clown_video_actions[] = new int[]{82, 83};
	int robot_video_actions[] = new int[]{60,61,62,63,64};
	
	/**
	 * Sets up a new photo; initializeCreate runs before the mode is chosen, and saveEffect must
	 * follow the mode assignment because it writes monster_effect.
	 */
	public ZombieMonsterfyModel(Context context, String imageDirPath, Bitmap bitmap, ZombieFaceVectors face, ZombieEffect effect, boolean isMale) {
		super(context, imageDirPath);
		
		initializeCreate(bitmap);
		// The new photo's mode is its effect's, so the effect file and the monster type match it.
		if (effect != null)
			monster_effect = effect.getEffectMode(isMale);
		// With a null effect the mode stays 0, giving type 0; otherwise e.g. WOLF2 102 gives 10.
		ZombieALAppController.currentMonsterType = monster_effect/10;
		saveEffect(effect);
		// For a new photo, the effect file is written at once. isProcessing stays true until
		// ClearProcessingRunnable clears it after loading.
		shouldResetEvent = true;
		isSetUp = true;
		this.face = face;
		this.bitmap = bitmap;
		
		
		currentVideoAction = 0;
		isProcessing = true;
	}
	
	public ZombieMonsterfyModel(Context context, String imageDirPath) {
		super(context, imageDirPath);
		shouldResetEvent = false;
		isSetUp = false;
		readEffectFile();
		setLoaded();
		
		
		currentVideoAction = 0;
		isProcessing = true;
		
		ZombieALAppController.currentMonsterType = monster_effect/10;
	}
	
	/**
	 * A null effect only hides the progress bar. Selecting the mode already shown returns before
	 * any sound or native event is stopped, so re-tapping it restarts nothing. The mode is always
	 * read with true, whatever variant the photo was made with.
	 */
	@Override
	public void setEffect(ZombieEffect effect)
	{
		if(effect == null)
			hideProgressBar();
		else
		{
			int effectMode = effect.getEffectMode(true);
	
			if(effectMode == monster_effect)
				return;
			
			SoundEffects.stopSound();
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			engine.getGl2jniLib().stopAllEvents();
			
			
			// EDIT leaves monster_effect, the type and the content fields untouched.
			if(effectMode == EDIT)
				prepareEditMode();
			else
			{
				ZombieALAppController.currentMonsterType = effectMode/10;
				
				// Arms the one-shot reveal that handleRevealActions consumes.
				shouldDoAction = true;
				monster_effect = effectMode;
				
				showProgressBar();
				
				gl2jniLib.applyMonsterfyEffect(effectMode);
				gl2jniLib.makeFatReq();
				isProcessing = true;
				shouldShowTapTutorial = false;
	
				// Runs later on the static handler's thread. StartModeEventsRunnable repeats the
				// same GHOUL, BRIDE and MEDUSA start steps, so a change here must be mirrored there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						selectButtonAtIndex(effectMode);
						
						if(GHOUL == effectMode){
							gl2jniLib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
						}
						else if(BRIDE == effectMode)
						{
							shouldShowTapTutorial = true;
						}
						else if(MEDUSA == effectMode)
						{
							gl2jniLib.startMedusaStone();
						}
						
						((NewPhotoActivity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}
				});
				
				// Runs before the posted runnable, since post only queues it.
				hideProgressBar();
			
				super.setEffect(effect);
				
				// Stored in static fields that ContentEventRunnable reads when it later runs.
				ZombieALAppController.currentContentType = getContentType(effectMode);
				ZombieALAppController.currentContentName = getContentName(effectMode);
				handler.post(new ContentEventRunnable());
			}
	
		}
	}
	
	/**
	 * Matches on type, so every variant of a monster maps to one name: WOLF4 104 gives 10 and
	 * "Werewolf". DEMON and LIGHTNINGDEMON both give "Demon". EDIT 9999 gives 999 and BUYALL gives
	 * 1000; neither matches, so the result stays empty.
	 */
	String getContentType(int monsterEffect)
	{
		String contentType = ""; 
		// the monster type is the effect mode divided by 10
		switch(monsterEffect / 10)
		{
		
			case ZombieMonsterfyModel.ZOMBIE0 / 10:
			case ZombieMonsterfyModel.ZOMBIE1 / 10:
			case ZombieMonsterfyModel.ZOMBIE2 / 10:			
				
				contentType = "Zombie";
				break;
			case ZombieMonsterfyModel.WOLF / 10:	
				
				contentType = "Werewolf";
				break;
			case ZombieMonsterfyModel.VAMPIRE / 10:						
				
				contentType = "Vampire";
				break;			
			case ZombieMonsterfyModel.GHOUL / 10:					
				
				contentType = "Ghoul";
				break;
			case ZombieMonsterfyModel.GHOST / 10:						
				
				contentType = "Ghost";
				break;	
			case ZombieMonsterfyModel.DEVIL / 10:						
				
				contentType = "Devil";
				break;	
			case ZombieMonsterfyModel.PUPPET / 10:						
				
				contentType = "Puppet";
				break;	
			case ZombieMonsterfyModel.INSECT / 10:						
				
				contentType = "Insect";
				break;		
			case ZombieMonsterfyModel.CYCLOPS / 10:						
				
				contentType = "Cyclops";
				break;	
			case ZombieMonsterfyModel.BRIDE / 10:						
				
				contentType = "Bride";
				break;			
			case ZombieMonsterfyModel.CLOWN / 10:						
				
				contentType = "Clown";
				break;	
			case ZombieMonsterfyModel.DEMON / 10:						
				
				contentType = "Demon";
				break;	
			case ZombieMonsterfyModel.MEDUSA / 10:						
				
				contentType = "Medusa";
				break;	
			case ZombieMonsterfyModel.LIGHTNINGDEMON / 10:						
				
				contentType = "Demon";
				break;
			case ZombieMonsterfyModel.ALIEN / 10:						
				
				contentType = "Alien";
				break;
				
			case ZombieMonsterfyModel.ROBOT / 10:						
				
				contentType = "Robot";
				break;
			default:			
				break;
	
		}
		
		return contentType;
	}
	
	/**
	 * Matches the exact mode, not the type: WOLF2 gives "werewolf_ghost_eye", while an unlisted
	 * code such as 101 stays empty even though getContentType would give "Werewolf".
	 */
	String getContentName(int monsterEffect)
	{
		String contentName = ""; 
		switch(monsterEffect)
		{
		case ZombieMonsterfyModel.ZOMBIE0:
			
			contentName = "zombie_arrow";
				break;
		case ZombieMonsterfyModel.ZOMBIE1:
			
			contentName = "zombie_crowbar";
				break;
		case ZombieMonsterfyModel.ZOMBIE2:	
						
			contentName = "zombie_joker_mouth";
				break;
		
		case ZombieMonsterfyModel.WOLF:			
			
			contentName = "werewolf_scratched_nose";
				break;
		case ZombieMonsterfyModel.WOLF2:		
			
			contentName = "werewolf_ghost_eye";
				break;
		case ZombieMonsterfyModel.WOLF4:
					
			contentName = "werewolf_hairy";
				break;
		case ZombieMonsterfyModel.VAMPIRE:
			
			contentName = "vampire_pale_original";
				break;
		case ZombieMonsterfyModel.GHOUL:		
			
			contentName = "ghoul_head_bolt";
				break;
		case ZombieMonsterfyModel.GHOST:
			
			contentName = "ghost_green_no_eyes";
				break;
		case ZombieMonsterfyModel.GHOST1:					
			
			contentName = "ghost_yellow_eye_glow";
				break;
		case ZombieMonsterfyModel.GHOST2:	
						
			contentName = "ghost_orange_skull";
				break;
		case ZombieMonsterfyModel.DEVIL:	
						
			contentName = "devil_short_tan_horns";
				break;
		
		case ZombieMonsterfyModel.PUPPET:	
					
			contentName = "puppet_marionette";
				break;
		case ZombieMonsterfyModel.INSECT:	
				
			contentName = "insect_orange_eye";
				break;
		case ZombieMonsterfyModel.CYCLOPS:
			
			contentName = "cyclops_huge_iris";
				break;
		case ZombieMonsterfyModel.CYCLOPS1:			
			
			contentName = "cyclops_green_skin";
				break;
		case ZombieMonsterfyModel.BRIDE:
			
			contentName = "bride_corpse";
				break;
		case ZombieMonsterfyModel.CLOWN:				
			
			contentName = "clown_neon";
				break;
		case ZombieMonsterfyModel.DEMON:
			
			contentName = "demon_fire_eyes";
				break;
		case ZombieMonsterfyModel.MEDUSA:	
					
			contentName = "medusa_copper_snakes";
				break;
		case ZombieMonsterfyModel.LIGHTNINGDEMON:				
			
			contentName = "demon_lightning";
				break;
		case ZombieMonsterfyModel.ALIEN:
			
			contentName = "alien_tv_static";
				break;
		case ZombieMonsterfyModel.ROBOT:
			
			contentName = "robot_battle";
				break;
		default:			
			break;

		}
		return contentName;
	}

	
	/**
	 * A fresh Handler uses the calling thread's looper and clears isProcessing after 500; the mode
	 * start events are posted with no delay.
	 */
	@Override
	public void postLoadingFace()
	{
		new Handler().postDelayed(new ClearProcessingRunnable(), 500);
		
		handler.post(new StartModeEventsRunnable());
	}

	/**
	 * Needs the effect field set by saveEffect or readEffectFile; the same effect is both
	 * highlighted and selected in the scroll view.
	 */
	@Override
	public void setSelectedEffect()
	{		
		selectButtonAtIndex(effect.getEffectMode(true));
		
		ZombieEffectsHorizontalScrollView scrollView = (ZombieEffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		
		scrollView.setSelectedEffect(effect);
	}
	
	/**
	 * Hides every child's selection view and remembers the last child whose male mode equals type.
	 * If none matches, index stays 0 and the first child is highlighted; e.g. passing EDIT with no
	 * EDIT child marks child 0. Every child is cast to ZombieEffectView.
	 */
	void selectButtonAtIndex(int type)
	{
		ZombieEffectsHorizontalScrollView horizontalScrollView = (ZombieEffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		LinearLayout container = horizontalScrollView.getContainer();
		
		if(container == null || container.getChildCount() <= 0)
			return;
		
		int index = 0;
		
		for(int i=0;i<container.getChildCount();i++)
		{
			ZombieEffectView effectView = (ZombieEffectView)container.getChildAt(i);

			if(effectView == null)
				continue;

			effectView.findViewById(R.id.selectionView).setVisibility(View.GONE);
			
			if(effectView.getEffect().getEffectMode(true) == type)
				index = i;
			
		}
		
		ZombieEffectView effectView = (ZombieEffectView)container.getChildAt(index);
		
		if(effectView != null)
			effectView.findViewById(R.id.selectionView).setVisibility(View.VISIBLE);
		
	}

	/**
	 * Selects whatever effect the last child of the strip holds.
	 */
	@Override
	public void scrollToStore()
	{		
		ZombieEffectsHorizontalScrollView scrollView = (ZombieEffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		LinearLayout container = scrollView.getContainer();

		if(container == null || container.getChildCount() <= 0)
			return;

		ZombieEffect effect = ((ZombieEffectView)container.getChildAt(container.getChildCount() - 1)).getEffect();
		
		scrollView.setSelectedEffect(effect);
	}

	/**
	 * Refreshes the strip first, then shows each title as centre text. Titles starting with
	 * "Invite" are left as they are.
	 */
	@Override
	public void updateEffectsHorizontalScrollView()
	{		
		ZombieEffectsHorizontalScrollView scrollView = (ZombieEffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);		
		LinearLayout container = scrollView.getContainer();
		
		if(container == null || container.getChildCount() <= 0)
			return;
		
		scrollView.update();
		
		for(int i=0;i<container.getChildCount();i++)
		{
			ZombieEffectView effectView = (ZombieEffectView)container.getChildAt(i);
			
			if(effectView == null)
				continue;
			
			String title = effectView.getEffect().getTitle();
			
			if(title.startsWith("Invite"))
			{
				if(ZombieALAppController.numOfHorde < 2)
				{
				}
			}
			else
			{
				effectView.setCenterText(title);
			}
		}
		
		// Hides only the first BUYALL child found, then stops scanning.
		if(ZombieALAppController.didPurchaseAll() == true)
		{
			for(int i=0;i<container.getChildCount();i++)
			{
				ZombieEffectView effectView = (ZombieEffectView)container.getChildAt(i);
				
				if(effectView == null)
					continue;
				
				if(effectView.getEffect().getEffectMode(true) == BUYALL)
				{
					effectView.setVisibility(View.GONE);
					
					break;
				}
			}
		}
	}
	
	@Override
	public void handleActionDown()
	{
		// Animation is cleared before hiding so the tutorial image does not keep animating while
		// invisible.
		ImageView tapImageView = (ImageView)((NewPhotoActivity) mContext).findViewById(R.id.tapTutorialImage);
		
		tapImageView.clearAnimation();
		tapImageView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void handleRevealActions()
	{
		// The flag is cleared before the thread starts, so repeated calls do nothing until
		// setEffect arms it again.
		if(shouldDoAction == true)
		{
			shouldDoAction = false;
				
				try{
					Thread t = new Thread(new RevealDelayRunnable());
					t.start();
				}catch(Exception e){
					e.printStackTrace();
				}
			
		}
	}
	
	/**
	 * Runs 1 s after handleRevealActions. From that call, zombie action 60 fires at about 2 s (1 s
	 * in RevealDelayRunnable plus 1 s in ZombieRevealDelayRunnable). Wolf 34 fires at 1 s and 20
	 * at 5 s. Vampire 19 fires at 1 s and 20 at 2 s. The devil tongue runs from 2 s to 4 s, and
	 * puppet 56 fires at 1 s.
	 */
	void playRevealAnimation()
	{
		final GL2JNILib gl2jniLib = engine.getGl2jniLib();
		
		// Uses the static type, not monster_effect; types without a case play no reveal.
		switch(ZombieALAppController.currentMonsterType) {
		case ZOMBIE0 / 10:
		case ZOMBIE1 / 10:
		case ZOMBIE2 / 10:
			try {
				Thread t = new Thread(new ZombieRevealDelayRunnable());
				t.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		case WOLF / 10:
			engine.getGl2jniLib().makeAction(34);
			
			try {
				Thread t = new Thread(new WolfRevealDelayRunnable());
				t.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		case VAMPIRE / 10:
			
			gl2jniLib.makeAction(19);
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gl2jniLib.makeAction(20);
				}
			}, 1000);
			
			break;
			
		case DEVIL / 10:
			// Both delays count from this call on the handler, so the tongue stays out for 2000
			// between start and stop.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gl2jniLib.startDevilTongue();
				}
			}, 1000);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gl2jniLib.stopDevilTongue();
				}
			}, 3000);
			break;
			
		case PUPPET / 10:
			gl2jniLib.makeAction(56);
			break;
		
		default:
			break;
		
		}
		
	}
	
	public void closeDetailView()
	{

	}
	
	/**
	 * Setting both the original and the current mode makes didChangeEffect report no change until
	 * the mode or an edit differs. The mode is applied to the native library right away.
	 */
	@Override
	protected void readEffectFile()
	{
		ZombieMonsterfyEffectFile effectFile = ZombieMonsterfyEffectFile.readMonsterfyFile(imageDirPath + "/effect");
	
		effect = effectFile.effect;
		
		monster_effect_org = effectFile.monster_effect;
		monster_effect = effectFile.monster_effect;
		
		engine.getGl2jniLib().applyMonsterfyEffect(monster_effect);
		
		ZombieALAppController.currentContentType = getContentType(monster_effect);
		ZombieALAppController.currentContentName = getContentName(monster_effect);
	}

	@Override
	protected void saveEffect(ZombieEffect effect)
	{
		this.effect = effect;
		
		// Pairs the effect with the current monster_effect, so callers update the mode first.
		ZombieMonsterfyEffectFile effectFile = new ZombieMonsterfyEffectFile(effect, monster_effect);

		effectFile.writeFile(imageDirPath + "/effect");
	}
	
	@Override
	public void writeFiles()
	{
		// bitmap and face are assigned only by the new-photo constructor, and stay null after the
		// reopen constructor.
		writeFiles(bitmap, face);
	}
	
	@Override
	public boolean didChangeEffect()
	{
		// Same mode: returns true once per edit and clears didEdit, so a second call returns
		// false. E.g. didEdit true gives true, then false.
		if(monster_effect == monster_effect_org)
		{
			if(didEdit == false)
				return false;
			else
				didEdit = false;
		}

		return true;
	}

	@Override
	public boolean updateThumbnailIfNeeded()
	{
		// Always returns true after the native thumbnail update and a rewrite of the effect file.
		engine.getGl2jniLib().updateThumbnail();

		saveEffect(effect);
		
		return true;
	}

	@Override
	public int getRandomVideoAction() {
		int action = 0;
		
		// Uses monster_effect, not the static type. E.g. WOLF4 104 gives 10 and one of 20, 21, 22,
		// 34 or 35. Types with no case, such as EDIT's 999, return 0.
		int monsterType = monster_effect/10;
		
		Random rand = new Random();
		
		switch(monsterType) {
		
		case ZOMBIE0 / 10:
		case ZOMBIE1 / 10:
		case ZOMBIE2 / 10:
		case GHOUL / 10:	
		case INSECT / 10:		
		case CYCLOPS / 10:
		case BRIDE / 10:
		case DEMON / 10:
			
			action = zombie_video_actions[rand.nextInt(zombie_video_actions.length)];
			
			break;
		
		case WOLF / 10:		
			action = wolf_video_actions[rand.nextInt(wolf_video_actions.length)];
			
			break;
			
		case VAMPIRE / 10:			
			action = vampire_video_actions[rand.nextInt(vampire_video_actions.length)];
			
			break;
		case GHOST / 10:
			action = 90;
			break;
		case DEVIL / 10:
			action = 91;
			break;
		case PUPPET / 10:
			action = 92;
			break;
		case CLOWN / 10:
			action = clown_video_actions[rand.nextInt(clown_video_actions.length)];			
			break;		
		case LIGHTNINGDEMON / 10:
			action = 93;
			break;
		// Medusa draws from the vampire table, which is why getVideoSoundPath groups it with
		// vampire.
		case MEDUSA / 10:			
			action = vampire_video_actions[rand.nextInt(vampire_video_actions.length)];
			
			break;	
		case ALIEN / 10:
			action = 94;
			break;
			
			case ROBOT / 10:
			
			action = robot_video_actions[rand.nextInt(robot_video_actions.length)];
			
			break;
		}
		
		return action;
	}

	@Override
	protected void setCurrentVideoParameters(int action) {
		// Defaults for any action without its own case, e.g. 17 or 56 keep 6000; the delay is 0 in
		// every case.
		currentVideoLength = 6000;
		currentVideoDelay = 0;
		
		switch(action)
		{
		case 60:
			break;
		case 61:
			break;
		case 62:
			break;
		case 63:
			break;
		case 64:
			currentVideoLength = 10000;
			break;
			
			case 70:
				currentVideoLength = 12500;
				currentVideoDelay = 0;
				break;
				
			case 71:
				currentVideoLength = 12500;
				currentVideoDelay = 0;
				break;
		
			case 72:
				currentVideoLength = 12500;
				currentVideoDelay = 0;
				break;
				
			case 73:
				currentVideoLength = 20000;
				currentVideoDelay = 0;
				break;
				
			case 74:
				currentVideoLength = 19500;
				currentVideoDelay = 0;
				break;
				
			case 75:
				currentVideoLength = 21700;
				currentVideoDelay = 0;
				break;
				
			case 82:
	        	currentVideoLength = 5800;
	        	currentVideoDelay = 0;
	        	break;
			case 83:
	        	currentVideoLength = 6500;
	        	currentVideoDelay = 0;
	        	break;
	        case 90:
	        	currentVideoLength = 5000;
				currentVideoDelay = 0;
	        	break;
	        case 91:
	        	currentVideoLength = 3500;
				currentVideoDelay = 0;
	        	break;
	        case 92:
	        	currentVideoLength = 12000;
				currentVideoDelay = 0;
	        	break;
	        case 93:
	        	currentVideoLength = 9000;
				currentVideoDelay = 0;
	        	break;
	            case 94:
	                currentVideoLength = 8500;
					currentVideoDelay = 0;
	                break;
		}	
	}
	
	@Override
	protected String getVideoSoundPath(int action)
	{
		// Builds the blazar path plus "videosound/", a name and ".mp4". The name depends on the
		// static type: wolf, vampire or medusa, robot, or all others. E.g. vampire action 19 ends
		// "videosound/flick_open22050m.mp4". An unmatched action adds no name before the
		// extension.
		String dirPath = ZombieDataManager.getBlazarPath();
		dirPath += "videosound/";
		
		String fn = "";
		
		if(ZombieALAppController.currentMonsterType != ZombieALAppController.WOLF_TYPE) {
			
			if(ZombieALAppController.currentMonsterType != ZombieALAppController.VAMPIRE_TYPE &&
				ZombieALAppController.currentMonsterType != ZombieALAppController.MEDUSA_TYPE)
			{
				    if (ZombieALAppController.currentMonsterType != ZombieALAppController.ROBOT_TYPE)
			{
				switch(action)
				{
				case 0:
					fn = "zombify_idle_video";
					break;				
				case 56:
					fn = "zombify_meat";
					break;
				case 57:
					fn = "zombify_teeth";
					break;
				case 58:
					fn = "zombify_tongue";
					break;
				case 60:
					fn = "zombify_reveala";
					break;
				case 64:
					fn = "zombify_frenzya";
					break;
					
					case 70:
						fn = "zombify_gunshot_gun_video";
						break;
					case 71:
						fn = "zombify_gunshot_shotgun_video";
						break;
					case 72:
						fn = "zombify_gunshot_machinegun_video";
						break;
					case 73:
						fn = "zombify_electrocution_video";
						break;
					case 74:
						fn = "zombify_fire_video";
						break;
					case 75:
						fn = "zombify_piranha_video";
						break;
				case 82:
					fn = "monsterify_joker_laugh01";
					break;
				case 83:
					fn = "monsterify_joker_laugh02";
					break;
				case 90:
					fn = "monsterify_ghost_puke_video";
					break;
				case 91:
					fn = "monsterify_devil_tongue_video";
					break;
				case 92:
					fn = "monsterify_puppet_bite_video";
					break;
				case 93:
					fn = "monsterify_lighting_demon_video";
					break;
				case 94:
					fn = "monsterify_alien_video";
					break;
				}
			}
				    else
				    {
				    switch(action)
				    {
				    case 60:
				        fn = "robotify_reveala";
				        break;
				    case 61:
				        fn = "robotify_revealb";
				        break;
				    case 62:
				        fn = "robotify_revealc";
				        break;
				    case 63:
				        fn = "robotify_reveald";
				        break;
				    
				    case 64:
				        fn = "robotify_frenzya";
				        break;
				    
				}
				    }
			}
			else
			{
			switch(action)
			{
			case 17:				
				fn = "reveala22050m";
				break;
			case 18:
				fn = "tongue22050m";
				break;		
			case 19:			
				fn = "flick_open22050m";
				break;		
			case 21:				
				fn = "growla22050m";
				break;		
			case 22:
				fn = "growlb22050m";
				break;
			}
			}
		}
		else
		{
		switch(action)
		{
		case 20:
			fn = "wolf_revealb22050m";
			break;		
		case 21:				
			fn = "wolf_revealc22050m";
			break;		
		case 22:
			fn = "wolf_reveald22050m";
			break;
		case 34:
			fn = "wolf_growla22050m";
			break;
		case 35:
			fn = "wolf_growlb22050m";
			break;
		}
		}
		
		dirPath += fn;
		dirPath += ".mp4";
		
		return dirPath;
	}
	
	@Override
	public Bitmap getPixels(int w, int h, int width, int height, GL10 gl) {
		// decodeResource returns null when the drawable cannot be decoded; then the plain capture
		// is returned. Otherwise the capture and watermark go to the second savePixels overload,
		// whose result replaces it.
		Bitmap bitmap = ZombieGLSnapshotHelper.savePixels(w, h, width, height, gl);
			
		Bitmap watermarkImage = BitmapFactory.decodeResource(ApptlyApplication.context().getResources(), R.drawable.watermark);
		if(watermarkImage != null)
		{
			bitmap = ZombieGLSnapshotHelper.savePixels(w, h, width, height, gl, bitmap, watermarkImage);
		}
		
		return bitmap;
	}
	
	@Override
	public void effectRadioButtonTapped()
	{
		// Sound and native events stop before the parent handles the tap.
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();
		
		super.effectRadioButtonTapped();
	}

	
	@Override
	public void onViewCreated() {
		showProgressBar();
	}

	@Override
	public void prepareToGoBackToScrollView() {
		// The bite animation is stopped before the parent changes view state, here and in
		// prepareEditMode.
		engine.getGl2jniLib().stopBiteAnimation();
		super.prepareToGoBackToScrollView();
	}
	
	@Override
	public void prepareEditMode()
	{
		engine.getGl2jniLib().stopBiteAnimation();
		super.prepareEditMode();
	}
	
	
	@Override
	public void postEdit() {
		final GL2JNILib gl2jniLib = engine.getGl2jniLib();
		
		// Only the exact DEMON mode restarts fire; LIGHTNINGDEMON, a different mode, does not.
		if(monster_effect == DEMON) {
			gl2jniLib.demonFireStart();
		}
	}
	
	/**
	 * Reads monster_effect when it runs, so it starts whatever mode is current then; it repeats
	 * the start steps in setEffect's posted runnable.
	 */
	class StartModeEventsRunnable implements Runnable
	{	
		@Override
		public void run() {
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			if(monster_effect == GHOUL)
			{
				gl2jniLib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
		}
		else if(monster_effect == BRIDE)
		{
			shouldShowTapTutorial = true;
		}
		else if(monster_effect == MEDUSA)
		{
			gl2jniLib.startMedusaStone();
		}
	}
}
	
	
	class ClearProcessingRunnable implements Runnable
	{
		
		@Override
		public void run() {
			isProcessing = false;
		}
	}
	
	
	/**
	 * Reads the static content fields at run time, so a later setEffect before it runs changes
	 * what it sees.
	 */
	class ContentEventRunnable implements Runnable
	{

		@Override
		public void run() {
			Bundle bundle = new Bundle();
			bundle.putString("content_type", ZombieALAppController.currentContentType);
			bundle.putString("item_name", ZombieALAppController.currentContentName);
		}
		
	}
	
	/**
	 * Instance initializers run after the super constructor returns and before the rest of either
	 * constructor body, using the application context.
	 */
	PanGestureListener listener = new PanGestureListener();
	PanGestureDetector detector = new PanGestureDetector(ApptlyApplication.context(), listener);
	
	class PanGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Distances become fractions of the GL view height with X sign flipped; e.g. distanceX
			// 300 on a 1200-high view becomes -0.25.
			float width = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
			float height = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
			
			distanceX = -distanceX;
			
			distanceX /= (height);
			distanceY /= (height);
			
			GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			return true;
		}
	}
	
	class PanGestureDetector extends GestureDetector
	{
		public PanGestureDetector(Context context, OnGestureListener listener)
		{
			super(context, listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// The parent runs first so the listener sees the event; after that, an up or cancel
			// resets the prop number to -1. It always returns false.
			super.onTouchEvent(event);
			
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
                case MotionEvent.ACTION_CANCEL:
                    
				gl2jniLib.setPropNumber(-1);
                    
				break;
                case MotionEvent.ACTION_UP:
                    gl2jniLib.setPropNumber(-1);
                
				break;
			}
			
			return false;
		}
	}
	
	@Override
	public void handlePanGesture(MotionEvent event)
	{
		detector.onTouchEvent(event);
	}
	
	/**
	 * onRotate reads the GL view size and always returns true; the wrapper resets the prop number
	 * on up or cancel like the pan detector.
	 */
	CustomRotationGestureDetector rotateGestureDetector = new CustomRotationGestureDetector(new RotateGestureDetector.SimpleOnRotateGestureDetector()
	{
		public boolean onRotate(float deltaAngle, float x, float y)
		{
			float width = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
			float height = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
			
			GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			return true;
		}
	});
	
	class CustomRotationGestureDetector extends RotateGestureDetector
	{
		public CustomRotationGestureDetector(OnRotateListener listener)
		{
			super(listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			super.onTouchEvent(event);
			
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
                case MotionEvent.ACTION_CANCEL:
                    
				gl2jniLib.setPropNumber(-1);
                    
				break;
                case MotionEvent.ACTION_UP:
                    gl2jniLib.setPropNumber(-1);
                
				break;
			}
			
			return false;
		}
	}
	
	@Override
	public void handleRotationGesture(MotionEvent event)
	{
		rotateGestureDetector.onTouchEvent(event);
	}
	
	CustomScaleGestureDetector scaleGestureDetector = new CustomScaleGestureDetector(ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Returning true lets the detector go on to deliver onScale calls for this gesture.
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float width = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
			float height = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
			
			// Focus relative to the view centre with Y pointing up; e.g. focus (600, 300) in a
			// 1200 by 1600 view gives 0 and 500.
			float relativeX = (detector.getFocusX() - width / 2.0f);
			float relativeY = (height / 2.0f - detector.getFocusY());
			float adjustedScale = detector.getScaleFactor();
			
			GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			return true;
		}
	});

	class CustomScaleGestureDetector extends ScaleGestureDetector
	{
		public CustomScaleGestureDetector(Context context, OnScaleGestureListener listener)
		{
			super(context, listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Same order as the pan detector: the parent first, then -1 on up or cancel, always
			// returning false.
			super.onTouchEvent(event);
			
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
                case MotionEvent.ACTION_CANCEL:
                    
				gl2jniLib.setPropNumber(-1);
                    
				break;
                case MotionEvent.ACTION_UP:
                    gl2jniLib.setPropNumber(-1);
                
				break;
			}
			
			return false;
		}
	}
	
	@Override
	public void handleScaleGesture(MotionEvent event)
	{
		scaleGestureDetector.onTouchEvent(event);
	}
	
	class RevealDelayRunnable implements Runnable
	{
		@Override
		public void run() {
			try {
				// Sleeps on the worker thread so the delay does not block the handler's thread;
				// playRevealAnimation then runs on the handler's thread.
				Thread.sleep(1000);
				
				handler.post(new PlayRevealRunnable());
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		
		class PlayRevealRunnable implements Runnable
		{
			public void run() {
				playRevealAnimation();
			}
		}
	}
	
	class WolfRevealDelayRunnable implements Runnable
	{
		public void run() {
			try {
				// The post sits outside the try, so action 20 is still queued if the sleep is
				// interrupted.
				Thread.sleep(4000); 
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			
				handler.post(new WolfRevealActionRunnable());
		}
	
		class WolfRevealActionRunnable implements Runnable
		{
			public void run()
			{
				engine.getGl2jniLib().makeAction(20);
    		}
		}
	}
	
	class ZombieRevealDelayRunnable implements Runnable
	{
		public void run() {
			try {
				// The post is inside the try, so an interrupted sleep skips action 60.
				Thread.sleep(1000);
				
				handler.post(new ZombieRevealActionRunnable());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		class ZombieRevealActionRunnable implements Runnable
		{
			
			public void run() {
				engine.getGl2jniLib().makeAction(60);
			}
		}
	}
}
