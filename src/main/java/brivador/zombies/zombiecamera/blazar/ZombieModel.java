/*
 * Drives a native face-effect renderer through GL2JNILib and handles the snapshot, video, GIF and
 * gallery work around it. UI calls such as takeSnapshot, saveVideo and saveImageToGallery only
 * show a progress dialog and raise request flags. render, called once per frame with the GL
 * context, acts on those flags: it sets up or reinitialises the native renderer, draws the face,
 * exports a JPEG or pipes frames to ffmpeg, and posts follow-up UI work to the shared static
 * handler. Face textures and FaceCoordinates.txt live under imageDirPath; writeFiles has the
 * native side write them and setUpRenderer reads them back. The empty hooks (handleRevealActions,
 * postLoadingFace, getVideoSoundPath and others) are left for subclasses to fill in.
 */
package brivador.zombies.zombiecamera.blazar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.helper.ZombieGLSnapshotHelper;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFaceVectors;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;

import com.apptly.glJni.GL2JNILib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.SoundEffects;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Base zombie model class that handles all zombie methods(only for file handling,
 * sound and screen display which are related to FFMpeg and UI functionalities)
 *
 */
@SuppressLint("NewApi")
public abstract class ZombieModel {

	// Static Strings
	static final String FATB_NAME = "/fatb";
	/**
	 * Like FATB_NAME, each of these names starts with a slash and is joined to imageDirPath plus
	 * ".png" or ".tga" to give a face texture path.
	 */
	static final String FATS_NAME = "/fats";
	static final String UFAT_NAME = "/Ufat";
	static final String FACE_NAME = "/face";
	static final String WIG2_NAME = "/wig2";
	protected static final String TAG = "BlazarModel";

	/**
	 * Persisted to imageDirPath + "/effect" by saveEffect and restored from that same file by
	 * readEffectFile.
	 */
	protected ZombieEffect effect = null;
	public String currentJpegName = null;
	public int currentVideoAction = 0;
	/**
	 * In milliseconds; exportVideo passes it to ffmpeg as the -itsoffset audio delay in seconds
	 * (2000 becomes 2.0) and also hands it to ffmpegPipe.
	 */
	protected int currentVideoDelay = 2000;
	protected int currentVideoLength = 6000;
	public String currentVideoName = null;
	public boolean didEdit = false;

	protected boolean doFilesExist = false;
	public boolean isExportingGif = false;
	public boolean isLoadingFace = false;
	protected boolean isMale = true;
	public boolean isProcessing = false;
	public boolean isSavingVideo = false;
	/**
	 * Starts true, so render runs setUpRenderer only after something sets this to false; render's
	 * export and share handling also runs only while it is true.
	 */
	protected boolean isSetUp = true;
	public boolean isShowingProductInterstitial = false;
	protected String imageDirPath;

	protected ZombieEngine engine;

	/**
	 * resetCrossEffects is called from this constructor, so a subclass override runs before that
	 * subclass's own field initialisers and constructor body.
	 */
	protected ZombieModel(Context context, String imageDirPath) {
		this.mContext = context;
		this.imageDirPath = imageDirPath;
		this.engine = new ZombieEngine(ZombieDataManager.getBlazarPath());
		resetCrossEffects();
	}

	/**
	 * Cast to NewPhotoActivity by most UI helpers here; showProgressDialog swaps in the
	 * application context when it is null.
	 */
	protected Context mContext = null;

	/**
	 * Set true by render after a snapshot export and by setLoaded; cleared by takeSnapshot,
	 * takeSnapshotForShare, setEffect, setEffectNoSave and resetSnapshot.
	 */
	protected boolean mHasTakenSnapshot = false;
	boolean mSaveImageToGallery = false; // save jpg
	protected boolean mSaveVideo = false; // save mp4
	/**
	 * Consumed by render on the next set-up frame, which exports the drawn pixels and then clears
	 * it.
	 */
	protected boolean mTakeSnapshot = false; // save pixels to jpg file
	protected boolean mTakeSnapshotForShare = false; // save pixels to jpg
														// file for sharing

	public ProgressDialog progressDialog = null;
	/**
	 * Counts set-up frames modulo 100, so the share-menu launch in render waits until the counter
	 * has passed 30 within its current cycle.
	 */
	int renderCount = 0;

	protected boolean shouldDoAction = false;
	public boolean shouldExitEditMode = false;
	public boolean shouldLaunchShareMenu = false;
	/**
	 * True at construction, so the first frame takes render's reset branch (initRenderer then
	 * writeFiles) unless setLoaded clears it first.
	 */
	protected boolean shouldResetEvent = true;
	protected boolean shouldShowTapTutorial = false;

	/**
	 * Runs the same native start-up calls as initRenderer, but without setting the viewport,
	 * loading the modify file or starting the animation, and it resets renderCount.
	 */
	protected void initializeCreate(Bitmap bmp) {
		
		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		// Initialize the native renderer
		gl2jniLib.initJNI();
		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();
		gl2jniLib.setCurrFace(1); // multiface default 1
		renderCount = 0;
	}
	

	public String getJPGName() {
		return mContext.getResources().getString(R.string.snapshot_image_name);
	}

	public String getVideoName() {
		return mContext.getResources().getString(R.string.video_name);
	}

	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}

	/**
	 * Starts a thread whose only job is to post ShowDialogRunnable, so the dialog itself is built
	 * and shown on the handler's thread.
	 */
	public void showProgressDialog(final String msg) {

		new Thread(new Runnable() {
			public void run() {
				ShowDialogRunnable r = new ShowDialogRunnable(msg);
				handler.post(r);
			};

			class ShowDialogRunnable implements Runnable {
				private final String msg;

				ShowDialogRunnable(String msg) {
					this.msg = msg;
				}

				public void run() {
					// Dismisses any dialog still held, so progressDialog only ever refers to the
					// most recent one.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					if (mContext == null) {
						mContext = ApptlyApplication.context();
					}
					progressDialog = ProgressDialog.show(mContext, "", msg,
							true, true);

					// mutate() gives this drawable its own state, so the green tint does not
					// spread to other progress bars that share the same drawable.
					Drawable draw = new ProgressBar(mContext)
							.getIndeterminateDrawable().mutate();
					draw.setColorFilter(Color.parseColor("#1fc699"),
							PorterDuff.Mode.SRC_IN);
					progressDialog.setIndeterminateDrawable(draw);

					// Overrides the cancelable value passed to ProgressDialog.show, so the user
					// cannot dismiss the dialog with the back key.
					progressDialog.setCancelable(false);
					progressDialog.show();

				}
			}

		}).start();

	}

	public void dismissProgressDialog() {
		// Uses the same thread-then-post pattern as showProgressDialog; the dismissal and the
		// clearing of progressDialog happen on the handler's thread.
		new Thread(new DismissDialogThreadRunnable()).start();
	}

	class DismissDialogThreadRunnable implements Runnable {
		@Override
		public void run() {
			DismissDialogRunnable r = new DismissDialogRunnable();
			handler.post(r);
		}

		class DismissDialogRunnable implements Runnable {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}

	/**
	 * Only raises a flag. render later calls doSaveImageToGallery, which registers the file named
	 * by currentJpegName, so a snapshot must already have been exported or it logs an error and
	 * reports failure.
	 */
	public void saveImageToGallery() {
		showProgressDialog(ApptlyApplication.context().getString(
				R.string.saving_image_to_gallery));
		mSaveImageToGallery = true;
	}

	public void takeSnapshot() {
		showProgressDialog(ApptlyApplication.context().getResources()
				.getString(R.string.please_wait));
		// Clearing mHasTakenSnapshot lets callers poll hasTakenSnapshot until render has finished
		// the export.
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = false;
		mTakeSnapshot = true;
	}

	public void takeSnapshotForShare() {
		showProgressDialog(ApptlyApplication.context().getResources()
				.getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		// The share variant routes exportSnapshot through getPixels, which subclasses may
		// override, instead of calling the snapshot helper directly.
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}

	public void saveVideo() {
		// Unapply effect sound and face animation before exporting video
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();

		if (isExportingGif)
			showProgressDialog(ApptlyApplication.context().getString(
					R.string.saving_gif_to_gallery));
		else
			showProgressDialog(ApptlyApplication.context().getString(
					R.string.saving_video_to_gallery));

		// render performs the export on its next set-up frame; if a snapshot is also pending, the
		// snapshot is taken first and the video on the following frame.
		mSaveVideo = true;
	}

	protected void readEffectFile() {
		ZombieEffectFile effectFile = ZombieEffectFile.read(imageDirPath + "/effect");
		effect = effectFile.effect;
		isMale = effectFile.isMale;
	}

	protected void saveEffect(ZombieEffect effect) {
		this.effect = effect;
		ZombieEffectFile effectFile = new ZombieEffectFile(effect, isMale);
		effectFile.writeFile(imageDirPath + "/effect");
	}

	public void setEffect(ZombieEffect effect) {
		// Writes the effect file and then drops any pending or finished snapshot, so the next
		// snapshot reflects the new effect.
		saveEffect(effect);
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	/**
	 * Clears the same snapshot flags as setEffect but leaves both the effect field and the effect
	 * file unchanged.
	 */
	public void setEffectNoSave() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public ZombieEffect getEffect() {
		return effect;
	}

	public boolean isMale() {
		return isMale;
	}

	public ZombieEngine getEngine() {
		return engine;
	}

	public void resetSnapshot() {

		mTakeSnapshot = false;
		mHasTakenSnapshot = false;

	}

	public void writeFiles() {
	}

	/**
	 * Does nothing when model_fv is null apart from logging. Otherwise it writes
	 * FaceCoordinates.txt, then hands the bitmap pixels to the native side, which creates the face
	 * data and writes the five textures named by the *_NAME constants as .png files.
	 */
	public void writeFiles(Bitmap bmp, ZombieFaceVectors model_fv) {

		String xml;
		if (model_fv == null) {
			Log.e(TAG, "ERROR: no face");
		} else {
			// write the face vectors xml file
			ZombieFaceVectorsFile fvf = ZombieFaceVectorsFile
					.CreateFromFaceVectors(model_fv, bmp.getHeight());
			xml = imageDirPath + "/FaceCoordinates.txt";
			fvf.writeFile(xml);

			// get the image as a pixel array
			int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
			bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
					bmp.getHeight());

			// retrieve and write the face textures and xml file
			GL2JNILib gl2jniLib = engine.getGl2jniLib();
			int returnCode = gl2jniLib.faceInitializeRaw(
					engine.getFace_meshpath(), engine.getFatb_mesh_path(),
					engine.getMrph_mesh_path(), engine.getMrph_point_path(),
					engine.getTeeth_texture_path(), imageDirPath + FATB_NAME
							+ ".png", imageDirPath + FATS_NAME + ".png",
					imageDirPath + UFAT_NAME + ".png", imageDirPath + WIG2_NAME
							+ ".png", imageDirPath + FACE_NAME + ".png",
					engine.getTeeth2_texture_path(), xml, pixels, bmp.getWidth(), bmp.getHeight());

			// A return code of 0 is only logged; makeFatReq below still runs.
			if (returnCode == 0) {
				Log.e(TAG, "Error in Creating Face");
			}

			gl2jniLib.makeFatReq();
		}
	}

	public void saveFeaturePoints() {
		// Writes to the same FaceCoordinates.txt path that setUpRenderer passes to faceInitialize.
		engine.getGl2jniLib().saveFeaturePoints(
				imageDirPath + "/FaceCoordinates.txt");
	}

	/**
	 * Records the surface size, restarts the native renderer with face slot 1 and its animation,
	 * and then calls setEffect, which rewrites the effect file and clears the snapshot flags.
	 */
	public void initRenderer(int width, int height) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		screenWidth = width;
		screenHeight = height;
		gl2jniLib.setViewport(width, height);
		
		gl2jniLib.initJNI();
		gl2jniLib.loadmodify(engine.getFaceModifyPath(), 0);
		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();
		gl2jniLib.setCurrFace(1); // multiface default 1
		int iface = 1;
		gl2jniLib.initAnimate(iface);
		setEffect(effect);
	}

	/**
	 * Runs the same native start-up as initRenderer, but then loads a face already saved under
	 * imageDirPath instead of re-applying the effect.
	 */
	public void setUpRenderer(int width, int height) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		screenWidth = width;
		screenHeight = height;
		gl2jniLib.setViewport(width, height);

		gl2jniLib.initJNI();
		gl2jniLib.loadmodify(engine.getFaceModifyPath(), 0);
		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();
		gl2jniLib.setCurrFace(1); // multiface default 1
		int iface = 1;
		gl2jniLib.initAnimate(iface);
		
		String ext = ".png";
		
		// The extension is chosen from face alone: if face.png is missing, all five textures are
		// loaded as .tga.
		File faceFile = new File(imageDirPath + FACE_NAME + ext);
		if (!faceFile.exists()){
			ext = ".tga";
		}

		int returnCode = gl2jniLib.faceInitialize(engine.getFace_meshpath(),
				engine.getFatb_mesh_path(), engine.getMrph_mesh_path(),
				engine.getMrph_point_path(), engine.getTeeth_texture_path(),
				imageDirPath + FATB_NAME + ext, imageDirPath
						+ FATS_NAME + ext, imageDirPath + UFAT_NAME + ext, imageDirPath
						+ WIG2_NAME + ext, imageDirPath + FACE_NAME + ext, 
						engine.getTeeth2_texture_path(), 
						imageDirPath + "/FaceCoordinates.txt");

		if (returnCode == 0)
			Log.e(TAG, "Error in initializing existing face");
	}

	/**
	 * Runs on the GL thread every frame, in this order: the reveal hook, a one-time set-up or
	 * reset, the face draw, then exports that read the frame just drawn, then the post-rendering
	 * hook. The set-up branch takes precedence over the reset branch.
	 */
	public void render(Context context, GL10 gl, int width, int height) {

		handleRevealActions();
		if (isSetUp == false) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer(width, height);
			shouldDoAction = true;
			isLoadingFace = true;
		} else if (shouldResetEvent == true) {
			shouldResetEvent = false;
			isSetUp = true;
			initRenderer(width, height);
			writeFiles();
			shouldDoAction = true;
			shouldShowTapTutorial = true;
			handler.post(new ClearLoadingFlagRunnable());
		}

		// Drawing happens before the export block, so exportSnapshot and ffmpegPipe read this
		// frame's pixels.
		engine.getGl2jniLib().faceDraw(width, height);

		int w; 
		int h;
		if (isSetUp) {
			// The export size is the display width and the activity's effect-view height, not the
			// width and height passed to render.
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			w = metrics.widthPixels;
			h = ((NewPhotoActivity) mContext).getEffectViewHeight();

			// Export Snapshot||video automatically as soon as requested
			if (mTakeSnapshot == true) {
				exportSnapshot(gl, w, h);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;

				dismissProgressDialog();
				handler.post(new ClearSnapshotFlagRunnable());
			} else if (mSaveVideo == true) {
				mSaveVideo = false;

				isSavingVideo = true;
				exportVideo(w, h);

				handler.post(new VideoSavedToastRunnable());
			}

			// Checked separately from the snapshot, so a snapshot exported earlier in this same
			// frame has already set currentJpegName when the gallery insert runs.
			if (mSaveImageToGallery == true) {
				mSaveImageToGallery = false;
				// The insert runs here on the GL thread; only the toast and the dialog dismissal
				// are posted to the handler.
				final boolean success = doSaveImageToGallery();
				handler.post(new Runnable() {
					public void run() {
						if (success) {
							Toast.makeText(mContext, R.string.image_saved,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, R.string.image_not_saved,
									Toast.LENGTH_LONG).show();
						}
						dismissProgressDialog();
					}
				});

			}
			if (shouldLaunchShareMenu == true && renderCount > 30) {
				shouldLaunchShareMenu = false;
				LaunchShareMenuRunnable r = new LaunchShareMenuRunnable();
				handler.post(r);
			}

			// While true, every set-up frame posts another dismissal followed by a delayed reset
			// of isProcessing.
			if (shouldDoAction == true) {
				Runnable r = new DismissThenResetRunnable();
				handler.post(r);
			}
			// Wraps at 100, so after 99 the count goes back to 0 and shouldLaunchShareMenu waits
			// again until the count passes 30.
			renderCount++;
			renderCount = renderCount % 100;
		}
		handlePostRenderingActions();

	}

	class LaunchShareMenuRunnable implements Runnable {
		public void run() {
			((NewPhotoActivity) mContext).mEffectsFragment.shouldLaunchShareMenu = false;
			((NewPhotoActivity) mContext).mEffectsFragment.shareButtonClick();
		}
	}

	/**
	 * Posted right after exportVideo returns. For a GIF this is before the delayed GIF conversion
	 * has run, and isExportingGif is read when the toast is shown.
	 */
	class VideoSavedToastRunnable implements Runnable {
		public void run() {
			if (isExportingGif) {
				Toast.makeText(mContext, R.string.gif_saved, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(mContext, R.string.video_saved,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Dismisses the dialog now and clears isProcessing one second later, once the handler runs the
	 * delayed runnable.
	 */
	class DismissThenResetRunnable implements Runnable {
		public void run() {
			dismissProgressDialog();
			Runnable resetProcessing = new ResetProcessingRunnable();
			handler.postDelayed(resetProcessing, 1000);
		}

		class ResetProcessingRunnable implements Runnable {
			public void run() {
				isProcessing = false;
			}
		}
	}

	protected String getVideoSoundPath(int index) {
		return "";
	}

	/**
	 * The default ignores action and restores the 6000 ms length and 2000 ms delay that
	 * exportVideo reads.
	 */
	protected void setCurrentVideoParameters(int action) {
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
	}

	void exportVideo(int w, int h) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		int videoWidth = 512;
		// Width is fixed at 512 and the height keeps the screen's aspect ratio; for w=720 and
		// h=1000, 512/720*1000 is 711.1, which truncates to 711 and becomes 710 below.
		int videoHeight = (int) ((float) videoWidth / w * h); // scaled
																// to
																// 512
		if (videoHeight % 2 != 0) {
			// yuv420p output, requested further down, needs even frame dimensions.
			videoHeight --;	// keep the height even
		}
		
		int frameRate = 20;

		// The name has one-second resolution; two exports in the same second share a name, and -y
		// lets ffmpeg overwrite the earlier file.
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
				.format(new Date());
		String output_filename = timeStamp + ".mp4";
		currentVideoName = output_filename;
		final String output_dir = ZombieDataManager.getExportPath();
		final String output_path = output_dir + "/" + output_filename;

		File folder = new File(output_dir);
		folder.mkdirs();

		// set video length and sound delay
		setCurrentVideoParameters(currentVideoAction);
		
		if (isExportingGif) {
			frameRate = 10;
		}

		// Each argument goes on its own line. The sound file is delayed by -itsoffset, raw RGBA
		// frames of the given size arrive on stdin ("-") at frameRate, and vflip corrects for GL
		// pixel rows being read bottom-up.
		String command = "ffmpeg\n";
		command += "-y\n";
		// Sound delay
		command += "-itsoffset\n";
		float currentVideoDelayInSec = currentVideoDelay / 1000.0f;
		command += currentVideoDelayInSec + "\n";

		command += "-i\n";
		command += getVideoSoundPath(currentVideoAction) + "\n";
		command += "-r\n";
		command += frameRate + "\n";
		command += "-f\n";
		command += "rawvideo\n";
		command += "-pix_fmt\n";
		command += "rgba\n";
		command += "-s\n";
		command += videoWidth + "x" + videoHeight + "\n"; // dimensions of the raw frames
		command += "-i\n";
		command += "-\n";

		command += "-preset\n";
		command += "ultrafast\n";

		command += "-vf\n";
		command += "vflip\n";

		command += "-pix_fmt\n";
		command += "yuv420p\n";

		command += "-c:a\naac\n-strict\nexperimental\n";
		command += "-async\n1\n";

		command += output_path;

		// ffmpegPipe gets the same size and frame rate as the -s and -r arguments, so the frames
		// it feeds to stdin match what ffmpeg expects.
		gl2jniLib.ffmpegPipe(command, videoWidth, videoHeight,
				currentVideoAction, currentVideoLength, currentVideoDelay,
				frameRate);

		if (isExportingGif) {
			// Only the extension changes, since the timestamp part of the name holds digits,
			// dashes and an underscore.
			String gifFile = output_filename.replace("mp4", "gif");
			final String gif_output_path = output_dir + "/" + gifFile;

			String gifCommand = "ffmpeg\n";
			gifCommand += "-y\n";
			gifCommand += "-i\n";
			gifCommand += output_path + "\n";
			gifCommand += "-pix_fmt\nrgb24\n";
			// -loop 0 makes the GIF repeat forever.
			gifCommand += "-loop\n0\n";
			gifCommand += gif_output_path;

			final String finalGifCommand = gifCommand;
			// The GIF conversion reads the MP4 at output_path after 5 s on a thread of its own, so
			// the screen stays responsive; the gallery step then runs on the handler's thread, and
			// isSavingVideo stays true until it has finished.
			handler.postDelayed(new Runnable() {
				public void run() {
					new Thread() {
						public void run() {
							GL2JNILib gl2jniLib = engine.getGl2jniLib();
							gl2jniLib.ffmpeg(finalGifCommand);
							handler.post(new Runnable() {
								public void run() {
									exportToGallery(gif_output_path);
									dismissProgressDialog();

									isSavingVideo = false;
								}
							});
						}
					}.start();
				}
			}, 5000);
		} else {
			// For MP4 output the gallery insert, the dialog dismissal and the clearing of
			// isSavingVideo all run together on the handler's thread.
			handler.post(new Runnable() {
				public void run() {
					exportToGallery(output_path);
					dismissProgressDialog();

					isSavingVideo = false;
				}
			});
		}

	}

	// return Uri path for video file
	private Uri exportToGallery(String output_path) {
		// Returns the MediaStore URI of the new entry, or null when the application context is
		// unavailable. The duration is read from the file's metadata, and the MIME type depends on
		// isExportingGif.
		Context appContext = ApptlyApplication.context();
		final Uri uri;
		if (appContext == null) {
			uri = null;
			Toast.makeText(mContext, "Failed to export video.", Toast.LENGTH_LONG).show();
		} else {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			File videoFile = new File(output_path);
			// Used as the stored duration whenever the file's metadata cannot be read.
			long timeInMillisec = 12000L;
			if (retriever != null) {
				try {
					FileInputStream inputStream = new FileInputStream(
							videoFile.getAbsolutePath());
					try {
						retriever.setDataSource(inputStream.getFD());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The stream is closed right after setDataSource, before the metadata is
						// extracted below.
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// extractMetadata returns null when the duration is unknown, which keeps the 12000
				// ms fallback.
				if (time != null) {
					timeInMillisec = Long.parseLong(time);
				}
			}

			String mime = isExportingGif ? "image/gif" : "video/mp4";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.MIME_TYPE, mime);
			values.put(MediaStore.Video.Media.DATA, output_path);
			values.put(MediaStore.Video.Media.SIZE, videoFile.length());
			values.put(MediaStore.Video.VideoColumns.DURATION, timeInMillisec);
			values.put(MediaStore.Video.VideoColumns.DATE_TAKEN,
					System.currentTimeMillis());

			uri = appContext
					.getContentResolver()
					.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			// Notify media scanner
			appContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ output_path)));
		}

		return uri;
	}

	public void handleRevealActions() {
	}

	/**
	 * isLoadingFace acts as a one-shot trigger, set by render's set-up branch or by
	 * hideProgressBar. The posted runnable hides the progress bar, leaves edit mode if asked, runs
	 * the postLoadingFace hook, makes the window touchable again and shows the tap tutorial when
	 * the reset branch requested it.
	 */
	void handlePostRenderingActions() {
		if (isLoadingFace) {
			isLoadingFace = false;

			try {
				Thread t = new Thread(new Runnable() {
					public void run() {
						FinishLoadingRunnable r = new FinishLoadingRunnable();
						handler.post(r);
					}

					class FinishLoadingRunnable implements Runnable {
						public void run() {
							((NewPhotoActivity) mContext).hideProgressBar();
							if (shouldExitEditMode == true) {
								shouldExitEditMode = false;
								exitEditMode();
							}

							postLoadingFace();

							((NewPhotoActivity) mContext).getWindow()
									.clearFlags(
											WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

							if (shouldShowTapTutorial) {
								shouldShowTapTutorial = false;
								showTapTutorial();
							}

						}
					}
				});
				t.start();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Clears FLAG_NOT_TOUCHABLE so the window takes touches again once the snapshot is done.
	 */
	class ClearSnapshotFlagRunnable implements Runnable {
		public void run() {
			((NewPhotoActivity) mContext)
					.getWindow()
					.clearFlags(
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Same as ClearSnapshotFlagRunnable, but posted after render's reset branch has reinitialised
	 * the renderer.
	 */
	class ClearLoadingFlagRunnable implements Runnable {
		public void run() {
			((NewPhotoActivity) mContext)
					.getWindow()
					.clearFlags(
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	public void showProgressBar() {
		new Thread(new Runnable() {
			public void run() {
				ShowProgressBarRunnable r = new ShowProgressBarRunnable();
				handler.post(r);
			}

			class ShowProgressBarRunnable implements Runnable {
				public void run() {
					((NewPhotoActivity) mContext).showProgressBar();
				}
			}
		}).start();
	}

	/**
	 * Does not hide the bar directly. After 100 ms it sets isLoadingFace, so the bar is hidden by
	 * handlePostRenderingActions after the next rendered frame.
	 */
	public void hideProgressBar() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Add a time for the screen to render
					Thread.sleep(100);
				} catch (Exception e) {
				}
				;
				EnableLoadingRunnable r = new EnableLoadingRunnable();
				handler.post(r);
			}

			class EnableLoadingRunnable implements Runnable {
				public void run() {
					isLoadingFace = true;
				}
			}
		}).start();
	}

	/**
	 * Swaps the screen into edit mode (share button hidden, edit controls shown) and tells the
	 * native renderer to start editing.
	 */
	public void prepareEditMode() {
		((NewPhotoActivity) mContext).findViewById(R.id.shareButton)
				.setVisibility(View.INVISIBLE);

		((NewPhotoActivity) mContext).findViewById(R.id.edit_apply_button)
				.setBackgroundResource(R.drawable.edit_apply_button);

		((NewPhotoActivity) mContext).findViewById(R.id.edit_control_view)
				.setVisibility(View.VISIBLE);

		engine.getGl2jniLib().enterToEditMode();
	}

	/**
	 * Null-checks the views, since it can run from the loading callback when the layout may not
	 * contain them.
	 */
	public void exitEditMode() {
		ImageButton shareButton = (ImageButton) ((NewPhotoActivity) mContext)
				.findViewById(R.id.shareButton);
		if (shareButton != null) {
			shareButton.setVisibility(View.VISIBLE);
		}

		View v = ((NewPhotoActivity) mContext)
				.findViewById(R.id.edit_control_view);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Marks the face as already loaded, so render skips the initRenderer and writeFiles reset on
	 * the next frame and hasTakenSnapshot reports true.
	 */
	protected void setLoaded() {
		doFilesExist = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		shouldResetEvent = false;
	}

	public void handleAction(Context mContext, MotionEvent e,
			float screenWidth, float screenHeight) {
		// Coordinates are normalised to 0..1 with y flipped to point up; a touch at (540, 300) on
		// a 1080x1200 view gives mx 0.5 and my 0.75.
		float mx = e.getX() / screenWidth;
		float my = 1.0f - e.getY() / screenHeight;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			engine.getGl2jniLib().handleActionMove(mx, my);
			break;
		case MotionEvent.ACTION_DOWN:
			engine.getGl2jniLib().handleActionDown(mx, my);
			// The native handler runs first and the subclass hook after it; ACTION_CANCEL is
			// ignored.
			handleActionDown();
			break;
		case MotionEvent.ACTION_UP:
			engine.getGl2jniLib().handleActionUp(mx, my);
			handleActionUp();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
	}
	
	public void handlePanGesture (MotionEvent e){}

	public void handleRotationGesture (MotionEvent e){}

	public void handleScaleGesture (MotionEvent e){}

	// add the saved jpeg to the gallery
	public boolean doSaveImageToGallery() {
		// success means only that the insert did not throw. The stored path is the export
		// directory plus currentJpegName, the same path that exportSnapshot writes to.
		boolean success = false;
		String dir = ZombieDataManager.getExportPath();

		if (currentJpegName == null) {
			Log.e(TAG, "error: currentJpegName is null");
		} else {

			// add image file to camera roll
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			long currTime = System.currentTimeMillis();
			values.put(MediaStore.Images.Media.DATE_ADDED, currTime);
			values.put(MediaStore.Images.Media.DATE_TAKEN, currTime);
			values.put(MediaStore.Images.Media.DATA, dir + "/"
					+ currentJpegName);

			try {
				ApptlyApplication
						.context()
						.getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
				success = true;

			} catch (Exception e) {
				Log.e(TAG, "error: failed to insert URI");
			}
		}
		return success;
	}

	public String exportSnapshot(GL10 gl, int w, int h) {
		Bitmap b = null;
		// Horizontal offset passed to the pixel reader; for w=1080 and h=1440 it is (1440-1080)/2
		// = 180.
		int offsetx = (h - w) / 2;
		if (mTakeSnapshotForShare) {
			// The share flag is cleared here, so it applies to one snapshot only.
			mTakeSnapshotForShare = false;
			int savePixOffset = 0; // screen 0
			b = getPixels(offsetx, savePixOffset, w, h, gl); 
		} else {
			b = ZombieGLSnapshotHelper.savePixels(offsetx,0, w, h, gl);
		}

		// save it first
		String dir = ZombieDataManager.getExportPath() + "/";
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
				.format(new Date());
		currentJpegName = timeStamp + ".jpg";
		String fileName = currentJpegName;

		File pictureFile = null;
		File myDir = new File(dir);
		if (!myDir.exists())
			myDir.mkdirs();
		pictureFile = new File(myDir, fileName);
		// Deleting first makes sure a file with the same timestamp is replaced rather than
		// appended to.
		if (pictureFile.exists())
			pictureFile.delete();

		String path = dir + fileName;
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// Written as JPEG at quality 90. On any exception the method returns null instead of
			// the path, although currentJpegName has already been updated.
			b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			path = null;
		}
		return path;
	}

	public Bitmap getPixels(int x, int y, int w, int h, GL10 gl) {
		return ZombieGLSnapshotHelper.savePixels(x,y, w, h, gl);
	}

	public void unlockEffect(ZombieEffect effect) {
		// If getSKU throws, sku keeps its initial value, and that value is still used as the
		// preference key below.
		String sku = "";

		try {
			sku = effect.getSKU();
		} catch (ZombieFreeEffectException e) {
			e.printStackTrace();
		}

		if (sku.equals("")) {
			Log.e("Model", "sku is null!");
		}

		// set shared preference to be true
		SharedPreferences.Editor editor = ZombieALAppController
				.getSharedPreference().edit();
		editor.putBoolean(sku, true);
		// commit writes the preference synchronously before the effect list is refreshed.
		editor.commit();

		updateEffectsHorizontalScrollView();
	}

	public void resetCrossEffects() {
	};

	/**
	 * Set by initRenderer and setUpRenderer from the surface size passed to them.
	 */
	private int screenWidth, screenHeight;

	protected void showAppPage(String packageName) {
		// Opens the store listing for packageName; an ActivityNotFoundException is swallowed, so
		// nothing happens when no app handles the URI.
		try {

			if (ApptlyApplication.isAmazonApp())
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("amzn://apps/android?p=" + packageName)));
			else
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
		}
	}

	public void handleActionDown() {
	}

	public void handleActionUp() {
	}

	public void onViewCreated() {
	}

	public void updateEffectsHorizontalScrollView(){}

	public boolean didChangeEffect() {
		return false;
	}

	public void prepareToGoBackToScrollView() {
		// Hides the edit controls and has the native side discard the edit in progress.
		exitEditMode();
		getEngine().getGl2jniLib().cancelEditResult();
	}

	public void setSelectedEffect() {
	}

	public void scrollToStore() {
	}

	/**
	 * Shows the effect list, hides the mix and video lists, and then lets the subclass refresh the
	 * effect row.
	 */
	public void effectRadioButtonTapped() {
		((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls)
				.setVisibility(View.VISIBLE);
		((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls)
				.setVisibility(View.GONE);
		((NewPhotoActivity) mContext).findViewById(R.id.video_scrolls)
				.setVisibility(View.GONE);

		updateEffectsHorizontalScrollView();
	}

	public void updateEffectViews(int effectId) {
	}

	public boolean didEditEnough() {
		// The decision is made entirely by the native renderer.
		return engine.getGl2jniLib().didEditEnough();
	}

	public void postLoadingFace() {
	}

	public boolean updateThumbnailIfNeeded() {
		return false;
	}

	public int getRandomVideoAction() {
		return 0;
	}

	public void showTapTutorial() {
		// Add tap tutorial to mobile
		ImageView tapHand = (ImageView) ((NewPhotoActivity) mContext)
				.findViewById(R.id.tapTutorialImage);
		// Made visible before the scale animation starts so the animation is seen.
		tapHand.setVisibility(View.VISIBLE);

		// Animate tap tutorial to mobile
		Animation scaleAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.scale);
		tapHand.startAnimation(scaleAnimation);
	}

	public void postEdit() {
	}

	/**
	 * A single Handler shared by every instance. It is created with the no-argument constructor
	 * during class initialisation, so it delivers to the Looper of whichever thread first
	 * initialises ZombieModel.
	 */
	private static final Handler handler = new Handler();

}
