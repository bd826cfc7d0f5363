package ly.appt.newphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;

/**
 * New-photo and editing screen: the camera, the eyes-and-mouth markers and the effects, or the
 * effects straight away for a saved picture ("load_image"). It keeps what its fragments hand on.
 */
public class NewPhotoActivity extends Activity {

	public static boolean shouldGoHome = false;

	public EffectsFragment mEffectsFragment = null;

	private Bitmap mCurrentBitmap = null;
	private ZombieFaceVectors mCurrentFaceVectors = null;
	private boolean mIsMale = false;
	private ProgressBar mProgressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("load_image")) {
			EffectsFragment effectsFragment = new EffectsFragment();
			effectsFragment.shouldLaunchShareMenu = extras.containsKey("share_image");
			setEffectsFragment(effectsFragment);
			getFragmentManager().beginTransaction().replace(android.R.id.content, effectsFragment).commit();
		} else {
			CameraFragment cameraFragment = new CameraFragment();
			getFragmentManager().beginTransaction().replace(android.R.id.content, cameraFragment).commit();
			if (ZombieALAppController.shouldLaunchPhotoGallery) {
				ZombieALAppController.shouldLaunchPhotoGallery = false;
				getFragmentManager().executePendingTransactions();
				cameraFragment.galleryClicked();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The effect strip is filled by now; the scroll is asked once the window is laid out, when the
		// tiles have their places.
		if (savedInstanceState == null && getIntent().getBooleanExtra("show_store", false)) {
			getWindow().getDecorView().post(new Runnable() {
				public void run() {
					mEffectsFragment.getModel().scrollToStore();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Without a model the effects screen has nothing to save, so back leaves it as any screen.
		if (getFragmentManager().findFragmentById(android.R.id.content) instanceof EffectsFragment
				&& mEffectsFragment.getModel() != null) {
			mEffectsFragment.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void setCurrentBitmap(Bitmap bitmap) {
		mCurrentBitmap = bitmap;
	}

	public Bitmap getCurrentBitmap() {
		return mCurrentBitmap;
	}

	public void setCurrentFaceVectors(ZombieFaceVectors faceVectors) {
		mCurrentFaceVectors = faceVectors;
	}

	public ZombieFaceVectors getCurrentFaceVectors() {
		return mCurrentFaceVectors;
	}

	public void setIsMale(boolean isMale) {
		mIsMale = isMale;
	}

	public boolean isMale() {
		return mIsMale;
	}

	public void setEffectsFragment(EffectsFragment effectsFragment) {
		mEffectsFragment = effectsFragment;
	}

	/**
	 * Height of the effects screen's preview area, which sizes snapshots and videos.
	 */
	public int getEffectViewHeight() {
		return mEffectsFragment.mPlaceHolder.getHeight();
	}

	/**
	 * The spinner over the content, made once.
	 */
	public void createProgressBar() {
		if (mProgressBar == null) {
			mProgressBar = new ProgressBar(this);
			mProgressBar.setVisibility(View.GONE);
			addContentView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void showProgressBar() {
		createProgressBar();
		mProgressBar.bringToFront();
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		createProgressBar();
		mProgressBar.setVisibility(View.GONE);
	}
}
