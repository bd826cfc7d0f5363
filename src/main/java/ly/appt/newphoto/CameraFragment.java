/*
 * Takes a photo for the later editing steps, either from the device camera through the Preview
 * view or from an image picked in the gallery, and turns it into a square bitmap. Both paths end
 * in addNextFragment, which stores the bitmap on NewPhotoActivity and pushes EyesAndMouthFragment.
 * The camera is opened by OpenCameraRunnable 100 ms after onResume and released in onPause, so it
 * is only held while the screen is resumed. Before a capture, takePicture makes the window
 * untouchable, and EyesAndMouthFragment clears that flag once its view exists. The static
 * ZombieALAppController.isImageCaptured flag records which path produced the picture.
 */
package ly.appt.newphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.ZombieAdManager;
import brivador.zombies.zombiecamera.helper.ZombieByteImageToSquareBitmapConverter;

import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;

@SuppressLint("NewApi")
public class CameraFragment extends LargeViewFragment {
	private static final String TAG = CameraFragment.class.getSimpleName();
	/**
	 * Request code for the gallery intents; onActivityResult only handles results that carry it.
	 */
	private static final int SELECT_IMAGE = 1;
	FrameLayout cameraFragment;
	ImageButton mButtonFlipCamera;
	ImageButton mButtonGallery;
	ImageButton mBackButton;
	ImageButton mButtonPhotoCapture;
	Preview mPreview;
	/**
	 * Id of the camera in use: passed to Preview.setCameraId, toggled by flipCamera and read by
	 * CapturedPictureCallback to pick the rotation.
	 */
	private int mActiveCameraId;
	View mPictureBox;

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_camera, container, false);
		AdView adView = (AdView) v.findViewById(R.id.adView);
		ZombieAdManager.RequestBanner(adView);

		cameraFragment = (FrameLayout) v.findViewById(R.id.cameraFragment);
		mBackButton =  (ImageButton) v.findViewById(R.id.btn_back);
		mButtonFlipCamera =  (ImageButton) v.findViewById(R.id.btn_photo_flip_camera);
		mButtonGallery =  (ImageButton) v.findViewById(R.id.btn_gallery);
		mButtonPhotoCapture =  (ImageButton) v.findViewById(R.id.btn_photo_capture);
		mPictureBox = v.findViewById(R.id.faceFrame);
		mPreview = (Preview) v.findViewById(R.id.preview);

		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backClicked();
			}
		});

		mButtonGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				galleryClicked();
			}
		});

		mButtonPhotoCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		mButtonFlipCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flipCamera();
			}
		});

		// Front-facing camera is preferred at start. The camera is not opened here;
		// OpenCameraRunnable opens it after onResume.
		mActiveCameraId = mPreview.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT,
				0);
		// With zero or one camera there is nothing to switch to, so the flip button is removed
		// from the layout.
		mButtonFlipCamera.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE
				: View.GONE);
		// Stays hidden until ShowFaceFrameRunnable runs, 500 ms after onViewCreated.
		mPictureBox.setVisibility(View.INVISIBLE);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// WRAP_CONTENT (-2) and MATCH_PARENT (-1) also fall under 100, so any non-explicit height
		// becomes 120 dp. For example, at density 2.0 that is 240 px, and on a 1920 px tall screen
		// the preview is capped at 1680 px.
		float height = mButtonPhotoCapture.getLayoutParams().height;
		if (height < 100.0F) {
			float dpScale = getResources().getDisplayMetrics().density;
			height = 120.0F * dpScale;
		}
		mPreview.setMaxHeight(getResources().getDisplayMetrics().heightPixels
				- (int) height);
		PackageManager pm = ApptlyApplication.context().getPackageManager();
		boolean hasFront = pm
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		boolean hasRear = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		// With neither camera feature there is nothing to preview, so the capture controls are
		// hidden and the picker opens at once.
		if (!hasFront && !hasRear) {
			// If both cameras don't exist, disable camera options and go for
			// gallery
			mButtonPhotoCapture.setVisibility(View.INVISIBLE);
			mButtonFlipCamera.setVisibility(View.INVISIBLE);
			galleryClicked();
		}
		cameraFragment.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
		handler.postDelayed(new ShowFaceFrameRunnable(), 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted, not called directly. OpenCameraRunnable checks isResumed itself, which pairs
		// this open with the releaseCamera in onPause.
		handler.postDelayed(new OpenCameraRunnable(), 100);
		// The static flag is cleared before finishing, so the request acts only once.
		if (NewPhotoActivity.shouldGoHome) {
			NewPhotoActivity.shouldGoHome = false;
			getActivity().finish();
		}
	}

	class ShowFaceFrameRunnable implements Runnable {
		public void run() {
			mPictureBox.setVisibility(View.VISIBLE);
		};
	}

	class OpenCameraRunnable implements Runnable {
		public void run() {
			// A screen paused within these 100 ms has released the camera and keeps it closed.
			if (!isResumed()) {
				return;
			}
			try {
				mPreview.setCameraId(mActiveCameraId);
			} catch (Exception e) {
				// The error is only printed; the preview stays without a camera until the next
				// resume or flip.
				e.printStackTrace();
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the camera on every pause so it is free for other apps and for the next resume.
		mPreview.releaseCamera();
	}

	public void galleryClicked() {

		try {
			// ACTION_PICK on the media store is tried first. If no activity handles it, the catch
			// builds a chooser that offers GET_CONTENT, with the same pick intent as an extra
			// option.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_IMAGE);
		} catch (ActivityNotFoundException e) {
			Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getContentIntent.setType("image/*");

			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
					.setType("image/*");

			Intent chooserIntent = Intent.createChooser(getContentIntent,
					ApptlyApplication.context().getString(R.string.select_source));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { pickIntent });

			startActivityForResult(chooserIntent, SELECT_IMAGE);
		}
	}

	public void backClicked() {
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through and leave the camera screen as it
        // is.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            // Let's read picked image data - its URI
            final Uri selectedImage = data.getData();
            try {
                // Marks the picture as coming from the gallery; EyesAndMouthFragment.onNextClick
                // turns this into "upload_image".
                ZombieALAppController.isImageCaptured = false;
                // We'll start a new fragment that includes an EyesAndMouthTouchView
                Bitmap bitmap = ZombieByteImageToSquareBitmapConverter.scaleAndCropBytes(
                        ZombieByteImageToSquareBitmapConverter.readBytesFromInputStream(getActivity()
                                .getContentResolver().openInputStream(selectedImage)));
                // An orientation that can't be read (-1) leaves the picture as it is.
                addNextFragment(rotateBitmap(
                        bitmap,
                        Math.max(0, getOrientation(getActivity(), selectedImage))
                ));
            } catch (FileNotFoundException e) {
                // Nothing is pushed, so the user stays on the camera screen.
                Log.e(TAG, "Could not find file at URI: " + selectedImage, e);
            }
        }
	}

    /**
     * Rotates by the given number of degrees with filtering; for example, 90 turns an 800x600
     * bitmap into 600x800. If there is not enough memory, the input bitmap is returned unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Bitmap rotatedBitmap = null;
        try {


            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // Not enough memory to rotate: keep the original bitmap
            rotatedBitmap = bitmap;
        } catch (Exception e) {
        }
        return rotatedBitmap;
    }
	
	// Returns -1 when the orientation can't be read from the content provider
	private static int getOrientation(Context context, Uri photoUri) {

        // Asks the content provider for the ORIENTATION column of the picked image.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                null, null, null);

        // Only a result of exactly one row is trusted as the orientation; a missing cursor or any
        // other row count gives -1. The cursor is closed on both paths.
        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * The bitmap must be on the activity before EyesAndMouthFragment.onViewCreated reads it. The
     * fragment is added rather than replacing this one, so popping the back stack returns to the
     * camera screen.
     */
    private void addNextFragment(Bitmap bitmap) {
        ((NewPhotoActivity) getActivity()).setCurrentBitmap(bitmap);
        getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, new EyesAndMouthFragment())
                .addToBackStack(CameraFragment.class.getName()).commit();
    }

	/**
	 * Takes the captured image bytes and makes them a square bitmap. They are rotated 270 degrees
	 * for a front-facing camera and 90 for any other camera.
	 */
	class CapturedPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mActiveCameraId, info);
			Bitmap result = ZombieByteImageToSquareBitmapConverter
					.scaleCropAndRotateBytes(
							info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270.0F
									: 90.0F, data);
            addNextFragment(result);
		}

	}

    private Camera.PictureCallback mPicture = new CapturedPictureCallback();

	/**
	 * Static, so every instance of this fragment posts to the same Handler; disableUI, enableUI
	 * and the delayed runnables all go through it.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Touch is blocked before the shot so that repeated taps cannot start a second capture.
	 * isImageCaptured is set only if Preview.takePicture returned without throwing. On failure a
	 * toast is shown and touch is allowed again.
	 */
	public void takePicture() {
		try {
			disableUI();
			mPreview.takePicture(mPicture);
			ZombieALAppController.isImageCaptured = true;
		} catch (Exception e) {
			Toast.makeText(getActivity(),
					"Camera is inaccessible. If the problem persists, restart your device.",
					Toast.LENGTH_LONG).show();
			enableUI();
		}
	}

	/**
	 * Releases the current camera first, then asks Preview for a camera facing the other way,
	 * passing the current id as the second argument, and opens it. Any failure leaves only a
	 * toast.
	 */
	public void flipCamera() {
		try {
			mPreview.releaseCamera();
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mActiveCameraId, info);
			mActiveCameraId = mPreview.getCameraId(
					info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
							: Camera.CameraInfo.CAMERA_FACING_FRONT, mActiveCameraId);
			mPreview.setCameraId(mActiveCameraId);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Unable to flip the camera",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets FLAG_NOT_TOUCHABLE, so the whole window ignores touches until the flag is cleared.
	 */
	class DisableTouchRunnable implements Runnable {
		public void run() {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		};
	}

	class EnableTouchRunnable implements Runnable {
		public void run() {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		};
	}

	void disableUI() {
		handler.post(new DisableTouchRunnable());
	}

	void enableUI() {
		handler.post(new EnableTouchRunnable());
	}
}
