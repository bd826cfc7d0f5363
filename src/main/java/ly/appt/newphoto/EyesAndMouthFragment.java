/*
 * Shows the chosen picture in a ZombieEyesAndMouthView, where the user places the eye and mouth
 * points, then hands those points to EffectsFragment. The bitmap comes from NewPhotoActivity,
 * where CameraFragment stored it, and its height is kept so the on-screen points can be scaled to
 * bitmap pixels in nextStep. On Next, nextStep blocks touch, stores the gender flag, the scaled
 * ZombieFaceVectors and the new EffectsFragment on the activity, then replaces the content with
 * that fragment. The fragment also clears the untouchable window flag that
 * CameraFragment.takePicture set.
 */
package ly.appt.newphoto;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.ZombieAdManager;
import brivador.zombies.zombiecamera.ZombieEyesAndMouthView;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;

import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class EyesAndMouthFragment extends LargeViewFragment {
	private static final String TAG = EyesAndMouthFragment.class
			.getSimpleName();
	ZombieEyesAndMouthView mEyesAndMouthTouchView;
	ImageView previewImageView;
	/**
	 * Pixel height of the bitmap shown, set in onViewCreated and passed to
	 * ZombieFaceVectors.scale.
	 */
	private int bitmapHeight;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_eyes_and_mouth,
				container, false);
		AdView adView = (AdView) view.findViewById(R.id.adView);
		ZombieAdManager.RequestBanner(adView);
		mEyesAndMouthTouchView = (ZombieEyesAndMouthView) view
				.findViewById(R.id.eyes_and_mouth_touch_view);
		previewImageView = (ImageView) view.findViewById(R.id.preview_image);

		// Requested when the view is built so ShowInterstitial on Next has an ad to show.
		ZombieAdManager.RequestInterstitial(getActivity().getApplicationContext());
		view.findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backClicked();

					}
				});
		view.findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The next step's transaction is committed first, then the interstitial is
						// asked to show.
						onNextClick();
						ZombieAdManager.ShowInterstitial();

					}
				});

		if (ZombieALAppController.isImageCaptured) {
		}
		return view;
	}

	/**
	 * Highlight is a black background with alpha 0x77 (119 of 255); off is fully transparent.
	 */
	public void highlightImageButton(Button ib, boolean highlight) {

		if (highlight) {
			ib.setBackgroundColor(0x77000000);
			ib.invalidate();
		} else {
			ib.setBackgroundColor(0x00000000);
			ib.invalidate();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bitmap bitmap = ((NewPhotoActivity) getActivity()).getCurrentBitmap();
		// A missing or recycled bitmap sends the user back to the camera screen. Touch is still
		// re-enabled below in either case.
		if (bitmap == null || bitmap.isRecycled()) {
			Toast.makeText(getActivity(),
					"Please retake photo",
					Toast.LENGTH_LONG).show();
			getActivity().getFragmentManager().popBackStack();
		}else {
			bitmapHeight = bitmap.getHeight();
			mEyesAndMouthTouchView.setEarsEnabled(false);
			mEyesAndMouthTouchView.setPreviewImageBitmap(bitmap);
			scaleLargeView(mEyesAndMouthTouchView);
			scaleLargeView(previewImageView);
		}
		// Posted, so the flag is cleared after this callback returns. This undoes the untouchable
		// flag from the capture step.
		new Handler().post(new EnableTouchRunnable());
	}

	class EnableTouchRunnable implements Runnable {
		public void run() {
			// Checked because the fragment may already be detached when the post runs.
			if (getActivity() != null)
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		};
	}

	public void backClicked() {
		getFragmentManager().popBackStack();
	}

	public void onNextClick() {

		String contentFormat;
		// Reads the shared flag that CameraFragment sets: true after a camera capture, false after
		// a gallery pick.
		if (ZombieALAppController.isImageCaptured) {

			contentFormat = "capture_image";
		} else {
			contentFormat = "upload_image";
		}

		// Initialised once; the flag stops later taps from initialising it again.
		if (!ZombieALAppController.didInitTapstream)
			ZombieALAppController.initTapstream(getActivity()
					.getApplication());

		Bundle details = new Bundle();
		details.putString("content_format", contentFormat);


		nextStep(false);

	}



	/**
	 * onNextClick always passes false for isMale. The window is made untouchable during the
	 * transition. scale() receives the touch view's on-screen height and bitmapHeight, the
	 * bitmap's pixel height.
	 */
	private void nextStep(boolean isMale) {
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		((NewPhotoActivity) getActivity()).setIsMale(isMale);
		ZombieFaceVectors vectors = new ZombieFaceVectors(
				mEyesAndMouthTouchView.getLeftEyePoint(),
				mEyesAndMouthTouchView.getLeftEarPoint(),
				mEyesAndMouthTouchView.getRightEyePoint(),
				mEyesAndMouthTouchView.getRightEarPoint(),
				mEyesAndMouthTouchView.getMouthPoint());
		vectors.scale(mEyesAndMouthTouchView.getHeight(), bitmapHeight);
		((NewPhotoActivity) getActivity()).setCurrentFaceVectors(vectors);
		EffectsFragment effects = new EffectsFragment();
		((NewPhotoActivity) getActivity()).setEffectsFragment(effects);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, effects).addToBackStack(null)
				.commit();
	}

}
