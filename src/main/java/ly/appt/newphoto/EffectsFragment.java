/*
 * Runs the effect-editing screen. It builds a rendering model either from a saved image named by
 * the activity's "load_image" extra or from the activity's current bitmap and face data, then
 * hands that model to the GL view. It fills the effect strips, whose taps return through
 * onEffectClick. The share button opens a popup whose items take a photo snapshot or export a
 * video or GIF on worker threads, then show a custom chooser built from the apps that accept a
 * send intent. Going back saves the working image on a worker thread and finishes the activity,
 * and the handler field carries every worker-thread result back to the thread that created the
 * fragment.
 */
package ly.appt.newphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.ZombieGLView;
import brivador.zombies.zombiecamera.blazar.ZombieAppModelFactory;
import brivador.zombies.zombiecamera.blazar.ZombieModel;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.datamanager.ZombieStorageHelper;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectView;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectsHorizontalScrollView;
import brivador.zombies.zombiecamera.model.ZombieAppEffectFactory;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.zombi.ZombieMonsterfyModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for all four effect strips and for the share popup menu, so taps
 * from both arrive at onEffectClick and onMenuItemClick. Most methods use mModel without a null
 * check, so they depend on onCreateView having built it.
 */
@SuppressLint("NewApi")
public class EffectsFragment extends LargeViewFragment implements ZombieEffectsHorizontalScrollView.OnEffectClickListener, PopupMenu.OnMenuItemClickListener {
	private static final String TAG = EffectsFragment.class.getSimpleName();

	/**
	 * Selects the exported file name, the MIME type, the chooser title and the share label inside
	 * launchShareMenu.
	 */
	enum ShareMode {
		PHOTO, VIDEO, GIF
	};

	ImageButton editApplyButton;
	/**
	 * All four strips get this fragment as their listener in onActivityCreated, but only the main
	 * effects strip is given the effect list there.
	 */
	ZombieEffectsHorizontalScrollView mDetailHorizontalScrollView;
	ZombieEffectsHorizontalScrollView mEffectsHorizontalScrollView;
	ZombieGLView mGlView;
	ZombieEffectsHorizontalScrollView mMixHorizontalScrollView;
	public View mPlaceHolder;
	ImageView mTapTutorialImageView;
	ZombieEffectsHorizontalScrollView mVideoHorizontalScrollView;

	// share views
	ImageButton shareButton;

	/**
	 * After launchShareMenu runs, this holds only the targets that were shown, in row order, so a
	 * row position indexes straight into it.
	 */
	List<ResolveInfo> appInfo;
	/**
	 * A file URI built from the export directory and the current export's file name, and attached
	 * to shareIntent as its stream.
	 */
	Uri imgUri;
	Intent shareIntent;
	String shareSubject;
	String shareBody;
	AlertDialog shareDialog;
	
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructed the fragment, and each worker thread below returns its result through it.
	 */
	Handler handler = new Handler(); 

	private ZombieEffect[] mEffects;

	/**
	 * Only ever set to false in this class, by ClearIapFlagRunnable about 500 ms after
	 * enableShowingIAP runs.
	 */
	private boolean isShowingIAP = false;

	/**
	 * Non-null when an already saved image is being edited. It decides whether the model is loaded
	 * or created, where FinishThread saves, and whether goBack may leave without saving.
	 */
	private String mPathFromIntent = null;

	/**
	 * Set when a share activity is started or the profile option is picked, and cleared when the
	 * share dialog is cancelled or its done button is pressed.
	 */
	public boolean mShared = false;
	/**
	 * Copied into the model only while onCreateView loads a saved image, so a change made later
	 * does not reach that model.
	 */
	public boolean shouldLaunchShareMenu = false;

	private ZombieModel mModel;

	private ZombieEffect mSelectedEffect;

	boolean shouldShowMessengerDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are found first because the click listeners and scaleBlazarView below need them
		// before any model exists.
		View view = inflater.inflate(R.layout.fragment_effects, container, false);

		editApplyButton = (ImageButton) view.findViewById(R.id.edit_apply_button);
		mDetailHorizontalScrollView = (ZombieEffectsHorizontalScrollView) view.findViewById(R.id.detail_scroll_view);
		mEffectsHorizontalScrollView = (ZombieEffectsHorizontalScrollView) view.findViewById(R.id.effects_scroll_view);
		mGlView = (ZombieGLView) view.findViewById(R.id.glTestView);
		mMixHorizontalScrollView = (ZombieEffectsHorizontalScrollView) view.findViewById(R.id.mix_scroll_view);
		mPlaceHolder = view.findViewById(R.id.preview);
		mTapTutorialImageView = (ImageView) view.findViewById(R.id.tapTutorialImage);		
		mVideoHorizontalScrollView = (ZombieEffectsHorizontalScrollView) view.findViewById(R.id.video_scroll_view);

		// share views
		shareButton = (ImageButton) view.findViewById(R.id.shareButton);

		editApplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editApplyButtonClick();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareButtonClick();
			}
		});

		scaleBlazarView(mGlView);

		// Any failure in loading, reflection or model creation lands in the catch below. The view
		// is still returned, and mModel and mEffects may be left null.
		try {
			Class<? extends ZombieEffect> effectClass = null;
			// A "load_image" extra means an existing saved image is reopened: its model carries
			// the effect used before, and the share button shows the share icon instead of the
			// check mark.
			if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("load_image")) {
				mPathFromIntent = getActivity().getIntent().getExtras().getString("load_image");
				// The intent path goes to the data manager before the model is loaded from the
				// working image path.
				ZombieDataManager.loadWorkingImage(mPathFromIntent);
				mModel = ZombieAppModelFactory.load(getActivity(), ZombieDataManager.getWorkingImagePath());
				if (mModel.getEffect() != null) {
					effectClass = mModel.getEffect().getClass();
				}
				shareButton.setImageResource(R.drawable.android_share_icon);
				mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;
			}
			else {
				// The default effect is named by class in a string resource, and an empty string
				// means none is preselected.
				String classname = getResources().getString(R.string.default_effect);
				if(!classname.equals("")) {
					effectClass = (Class<? extends ZombieEffect>) Class.forName(classname); 
				}
				
				shareButton.setImageResource(R.drawable.monsterfy_check_mark_3x);
			}

			mEffects = ZombieAppEffectFactory.getEffects();
			mSelectedEffect = null;

			// Matching uses exact class equality, so a subclass of the wanted effect does not
			// match and mSelectedEffect stays null.
			if (effectClass != null) {
				for (ZombieEffect effect : mEffects) {
					if (effect.getClass().equals(effectClass)) {
						mSelectedEffect = effect;
						break;
					}
				}
			}
			// A new photo has no saved model, so one is created from the activity's current
			// bitmap, face vectors and gender flag, using the effect matched above, which may be
			// null.
			if (mPathFromIntent == null) {
				NewPhotoActivity photoActivity = (NewPhotoActivity) getActivity();
				mModel = ZombieAppModelFactory.create(getActivity(), ZombieDataManager.getWorkingImagePath(), photoActivity.getCurrentBitmap(),
						photoActivity.getCurrentFaceVectors(), mSelectedEffect, ((NewPhotoActivity) getActivity()).isMale());
			}

			// Reached only when neither branch threw, so the renderer always gets a non-null model
			// here.
			mGlView.initRenderer(mModel);

		} catch (Exception ex) {
			Log.e(TAG, "Could not initialize Blazar rendering", ex);
			Toast.makeText(getActivity(), "An error occurred setting up the animation effect", Toast.LENGTH_LONG).show();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// mModel can be null after a failed setup in onCreateView, which is why only this call is
		// guarded.
		if (mModel != null) {
			mModel.onViewCreated();
		}
		((NewPhotoActivity) getActivity()).createProgressBar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share item returns false after its toast, so the system keeps offering the event to
		// other handlers.
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				handled = goBack();
				break;
			case R.id.action_share:
				Toast.makeText(getActivity(), R.string.notice_taking_snapshot, Toast.LENGTH_LONG).show();
				handled = false;
				break;
			case R.id.action_delete:
				ConfirmDialog dialog = new ConfirmDialog();
				dialog.show(getFragmentManager(), "confirm_delete_dialog");
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Returns true unconditionally.
	 */
	public boolean isNewFace() {
		return true;
	}


	/**
	 * Returns true only when this call fully handled going back. When a save is started, it
	 * returns false even though the activity will later finish from FinishRunnable.
	 */
	boolean goBack() {
		boolean handled = false;
		Activity activity = getActivity();
		if (activity != null) {
			// While the edit controls are visible, going back throws away the pending edit in the
			// native library and leaves edit mode instead of leaving the screen.
			if (activity.findViewById(R.id.edit_control_view) != null
					&& activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
				mModel.getEngine().getGl2jniLib().cancelEditResult();
				mModel.exitEditMode();
				handled = true;
			}
			else {
				boolean changedEdit = false;
				// The change flag is read before prepareToGoBackToScrollView runs, and the save
				// decision below depends on it.
				if (mModel.didChangeEffect()) {
					changedEdit = true;
				}
				mModel.prepareToGoBackToScrollView();

				// A new photo is always saved, and a reopened one only when its effect changed.
				// Touches are blocked first so nothing can start while SaveThread works.
				if (mPathFromIntent == null || changedEdit) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					(new SaveThread()).start();
				}
				else {
					// A reopened image with no change finishes immediately with RESULT_OK and the
					// fade transition.
					activity.setResult(Activity.RESULT_OK, new Intent());
					activity.finish();
					activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					handled = true;
				}
			}
		}
		return handled;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scaleBlazarView(mPlaceHolder);
		
		// Without a model, its creation failed in onCreateView and the strip is left empty.
		if (mEffects != null && mModel != null) {
			mEffectsHorizontalScrollView.addEffects(mEffects);
			mEffectsHorizontalScrollView.setOnEffectClickListener(this);
			mDetailHorizontalScrollView.setOnEffectClickListener(this);
			mMixHorizontalScrollView.setOnEffectClickListener(this);
			mVideoHorizontalScrollView.setOnEffectClickListener(this);
			
			// setSelectedEffect is only given a value when the factory returned at least one
			// effect, and it may be null if nothing matched.
			if (mEffects.length > 0) {
				mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
			}
			mModel.updateEffectsHorizontalScrollView();
			mModel.setSelectedEffect();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onEffectClick(final ZombieEffect effect, ZombieEffectView effectView) {
		boolean handled = false;
		// An effect is locked when it is not free, has not been bought on its own, and the buy-all
		// purchase is absent.
		if (!effect.isFree() && !ZombieEffectView.isPurchased(effect) && !ZombieALAppController.didPurchaseAll()) {
			// The BUYALL entry asks for confirmation with the buy-all dialog; other paid effects
			// are unlocked immediately.
			if (effect.getEffectMode(true) == ZombieMonsterfyModel.BUYALL) {
				Resources r = getActivity().getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(r.getString(R.string.buyall_title)).setMessage(r.getString(R.string.buyall_message));
				builder.setPositiveButton(R.string.buynow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						purchaseEffect(effect);
					}
				});
				builder.create().show();
			}
			else {
				// Exceptions from unlocking are swallowed, so a failed unlock leaves the effect
				// locked and returns false.
				try {
					purchaseEffect(effect);
				} catch (Exception e) {
				}
			}
		}
		else {
			// The effect is applied to the model right away.
			mSelectedEffect = effect;
			mModel.setEffect(effect);

			// onResume is called directly so that the snapshot resets after the effect changes.
			onResume();
			handled = true;
		}

		// True only when a free or bought effect was applied.
		return handled;
	}

	/**
	 * Unlocks through the model only.
	 */
	public void purchaseEffect(final ZombieEffect effect) {
		mModel.unlockEffect(effect);
	}

	/**
	 * Starts a worker whose IapDelayRunnable clears isShowingIAP about 500 ms later on the
	 * handler's thread.
	 */
	void enableShowingIAP() {
		Thread t = new Thread(new IapDelayRunnable());
		t.start();
	}

	public void editApplyButtonClick() {
		
		// An edit counted as enough is applied. On a reopened image its feature points are also
		// written beside the saved file and the model is marked as edited, and shouldExitEditMode
		// is left for the model to act on.
		if (mModel.didEditEnough()) {
			mModel.showProgressBar();
			mModel.saveFeaturePoints();
			mModel.getEngine().getGl2jniLib().applyEditResult();
			if (mPathFromIntent != null) {
				ZombieDataManager.saveWorkingFeaturePoints(new File(mPathFromIntent));
				mModel.didEdit = true;
			}
			mModel.shouldExitEditMode = true;
			mModel.hideProgressBar();
		}
		else {
			// Otherwise the edit is dropped and touch input is enabled again.
			mModel.exitEditMode();
			mModel.getEngine().getGl2jniLib().cancelEditResult();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	
	/**
	 * Saving runs on FinishThread, which finishes the activity afterwards.
	 */
	public void buttonSaveClick() {
		FinishThread finishThread = new FinishThread();
		finishThread.start();
	}

	public void shareButtonClick() {
		showShareMenu();
	}

	/**
	 * ShareMenuThread only posts back to the handler, so the popup is still built on the handler's
	 * thread.
	 */
	void showShareMenu() {
		ShareMenuThread shareMenuThread = new ShareMenuThread();
		shareMenuThread.start();
	}

	/**
	 * True only when there is an active network and it reports itself connected, and false when
	 * there is no active network at all.
	 */
	boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	void showOfflineAlert() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.offline_title).setMessage(R.string.offline_message)
				.setPositiveButton(R.string.ok, new OkClickListener()).create().show();
	}

	/**
	 * Does a GET with a 15 s connect timeout and a 10 s read timeout. It logs the status code and
	 * returns the text from readIt, and the finally block closes the stream on success and on
	 * failure.
	 */
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		// Only display the first 500 characters of the retrieved
		// web page content.
		int len = 500;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();
			Log.d(TAG, "The response is: " + response);
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = readIt(is, len);
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Makes one read into a buffer of len characters and wraps the whole buffer. The result is
	 * always len characters long, and any positions the read did not fill keep the char default
	 * value. For example, 120 characters read with len 500 still give a 500-character string.
	 */
	public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}

	/**
	 * Any IOException becomes a fixed message string, so onPostExecute always gets non-null text
	 * to log.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, result);
		}
	}
	
	/**
	 * Offers the photo either as a profile picture, which only sets mShared, or as a normal share
	 * through startShareIntent. Its two parameters are not read.
	 */
	void handleShareToFacebook(
		String shareCategory,
		String shareLabel) {
		
		Resources r = ApptlyApplication.context().getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("");
		
		CharSequence[] builderList = new CharSequence[] {
				r.getString(R.string.use_as_profile_photo), 
				r.getString(R.string.share_to_facebook)
		};
		

		builder.setItems(builderList, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               switch (which) {
	               case 0:
	            	   mShared = true;
	            	   break;
				// Falls through to default, which does nothing more.
				case 1:
					startShareIntent();
				default:
					break;

	               }
	           }
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog d = builder.create();
		d.show();
	}

	
	/**
	 * Same as handleShareToFacebook except that the first option's label refers to a profile
	 * video.
	 */
	void handleShareToFacebookVideo(
		String shareCategory,
		String shareLabel) {
		
		Resources r = ApptlyApplication.context().getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("");
		
		CharSequence[] builderList = new CharSequence[] {
				r.getString(R.string.use_as_profile_video), 
				r.getString(R.string.share_to_facebook)
		};
		

		builder.setItems(builderList, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               switch (which) {
	               case 0:
	            	   mShared = true;
	            	   break;
				case 1:
					startShareIntent();
				default:
					break;

	               }
	           }
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog d = builder.create();
		d.show();
	}



	void logShareEvent(
			String appName,
			String taskAffinity,
			String shareCategory,
			String shareLabel) {

			if (appName.equals("Messages") ||
					taskAffinity.equals("android.task.mms")) {

			}
			else if (appName.equals("Instagram") ||
					taskAffinity.equals("com.instagram.android.ShareHandlerActivity")) {

			}			
			else if (appName.equals("Twitter") ||
					taskAffinity.equals("com.twitter.android")) {

			}
			else if (appName.equals("Gmail") ||
						appName.equals("Email") ||
					taskAffinity.equals("com.android.email")) {

			}
			else if (appName.equals("WhatsApp") ||
					taskAffinity.equals("com.whatsapp")) {

			}
			else if (appName.equals("LINE") ||
					taskAffinity.equals("jp.naver.line.android")) {

			}
			else if (appName.equals("Messenger") ||
					taskAffinity.equals("com.facebook.orca")) {

			}
			else if (appName.equals("Facebook") ||
					taskAffinity.equals("com.facebook.katana")) {

			}
	}

	
	/**
	 * Can be called from a worker thread, as onMenuItemClick does. Only the file name and URI are
	 * worked out on the calling thread, and everything that touches views runs inside
	 * runOnUiThread. Nothing happens once the fragment is detached.
	 */
	public void launchShareMenu(
		ShareMode shareMode) {
		
		final Activity activity = getActivity();
		if (activity != null) {	
			String fileName = "";
			String mediaType = "";
			switch (shareMode) {
				case PHOTO:
					fileName = mModel.currentJpegName;
					mediaType = "image/*";
					break;

				case VIDEO:
					fileName = mModel.currentVideoName;
					mediaType = "video/*";
					break;

				case GIF:
					// Every "mp4" in the video name is replaced. For example, "clip.mp4" becomes
					// "clip.gif", and "mp4_a.mp4" becomes "gif_a.gif".
					fileName = mModel.currentVideoName.replace("mp4", "gif");
					mediaType = "image/gif";
					break;
			}

			imgUri = Uri.parse("file://" + ZombieDataManager.getExportPath() + "/" + fileName);

			final Resources r = ApptlyApplication.context().getResources();
			final String finalMediaType = mediaType;
			final ShareMode finalShareMode = shareMode;

			activity.runOnUiThread(new Runnable() {
				public void run() {

					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType(finalMediaType);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

					// The text appended to the share body is the app name string resource.
					final String shortLink = getResources().getString(R.string.app_name);
					shareBody = r.getString(R.string.share_text) + "\n\n" + shortLink;
					shareSubject = ZombieALAppController.getAppName();
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

					final PackageManager pm = activity.getPackageManager();

					// Finds every activity that can receive this exact send intent, with its type,
					// stream and extras.
					appInfo = pm.queryIntentActivities(shareIntent, 0);

					CustomData facebookCustomData = null;
					ResolveInfo facebookResolveInfo = null;
					List<CustomData> listData = new ArrayList<CustomData>();
					List<ResolveInfo> listInfo = new ArrayList<ResolveInfo>();
					// Each target gets one row, made of its label and icon. A target whose icon
					// loads as null is left out of both lists, so it cannot be chosen.
					for (ResolveInfo ri : appInfo) {
						CustomData data = new CustomData();
						data.setTextData(ri.loadLabel(pm).toString());
						
						Drawable icon = ri.loadIcon(pm);
						if (icon != null) {
							Bitmap bitmap;
							if (icon instanceof BitmapDrawable) {
								bitmap = ((BitmapDrawable) icon).getBitmap();
							} else {
								// Adaptive and vector icons are drawn into a bitmap of their own size.
								bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
								icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
								icon.draw(new Canvas(bitmap));
							}
							data.setImageData(bitmap);
							
							// A target labelled exactly "Facebook" is held back so it can be put
							// first below, and every other target goes into the lists in the
							// package manager's order.
							if (ri.loadLabel(pm).equals("Facebook")) {
								facebookResolveInfo = ri;
								facebookCustomData = data;
							}
							else {
								listData.add(data);
								listInfo.add(ri);
							}
						}
					}

					// keep the resolved apps in the same order as the list rows
					appInfo = listInfo;

					// The held-back target goes to index 0 of both lists, so row 0 and appInfo 0
					// stay the same target. The remove finds nothing, since the target was never
					// added.
					if (facebookResolveInfo != null && facebookCustomData != null) {
						appInfo.remove(facebookResolveInfo);
						appInfo.add(0, facebookResolveInfo);
						listData.add(0, facebookCustomData);
					}
					
					// An empty list, meaning no target or no icons, shows a toast instead of a
					// dialog.
					if (listData.size()<=0) {
						Toast.makeText(getActivity(), "An error occurred setting up the share sheet", Toast.LENGTH_LONG).show();
					}
					else {
						ListView lv = new ListView(activity);
						lv.setAdapter(new CustomAdapter(activity, 0, listData));
						lv.setScrollingCacheEnabled(false);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

								// The position is valid for appInfo only because appInfo and the
								// adapter's list were built in the same order.
								ResolveInfo ri = appInfo.get(position);
								shareIntent.setPackage(ri.activityInfo.packageName);

								String appName = ri.loadLabel(pm).toString();
								String taskAffinity = ri.activityInfo.taskAffinity;

								String shareCategory = "Share Platform";
								String shareLabel = "";
								switch (finalShareMode) {
									case PHOTO:
										shareLabel = "Photo";
										break;

									case VIDEO:
										shareLabel = "Video";
										break;

									case GIF:
										shareLabel = "GIF";
										break;
								}

								// Both the label and the task affinity must be non-null before
								// logging and the special handling for photo or video. Other
								// modes, including GIF, go straight to startShareIntent.
								if (appName != null && taskAffinity != null) {
									logShareEvent(appName, taskAffinity,
											shareCategory,
											shareLabel);
									
									if ((finalShareMode == ShareMode.PHOTO || finalShareMode == ShareMode.VIDEO)
											&& appName.equals("Facebook")) {
										if (finalShareMode == ShareMode.PHOTO) {
											handleShareToFacebook(
													shareCategory,
													shareLabel);
										}
										else {
											handleShareToFacebookVideo(
													shareCategory,
													shareLabel);
										}
									}
								}
								else if (appName != null && appName.equals("Your Horde")) {
									// A target labelled "Your Horde" with a null task affinity
									// puts the app-name link on the clipboard and shows a notice
									// before the share starts.
									ClipboardManager clipboard = (ClipboardManager) getActivity().
											getSystemService(Activity.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("Link to your Horde", shortLink);
									clipboard.setPrimaryClip(clip);
									
									showCopiedLinkAlert();
								}

								// Runs for every tapped row, whatever the branches above did.
								startShareIntent();
							}
						});
						
						// The title follows the share mode, and every enum value has a case.
						int finalTitleResource = 0;
						switch (finalShareMode) {
							case PHOTO:
								finalTitleResource = R.string.action_share_image;
								break;

							case VIDEO:
								finalTitleResource = R.string.action_share_video;
								break;
								
							case GIF:
								finalTitleResource = R.string.action_share_gif;
								break;
						}

						// The list view is the dialog's body, and the done button only clears
						// mShared.
						shareDialog = new AlertDialog.Builder(activity).
								setTitle(finalTitleResource).
								setPositiveButton(R.string.done, new ShareClickListener()).
								setView(lv).
								create();
						// A back press or an outside tap also clears mShared. The dismiss listener
						// does nothing.
						shareDialog.setOnCancelListener(new ShareCancelListener());
						shareDialog.setOnDismissListener(new ShareDismissListener());
						shareDialog.show();					
					}
				}

				// Local to this Runnable, so these listeners exist only for the dialog built in
				// run.
				class ShareCancelListener implements DialogInterface.OnCancelListener {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mShared) {
							mShared = false;
						}			
					}
				}

				class ShareClickListener implements DialogInterface.OnClickListener {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mShared) {
							mShared = false;
						}			
					}
				}

				class ShareDismissListener implements DialogInterface.OnDismissListener {
					@Override
					public void onDismiss(DialogInterface dialog) {
						
					}
				}
			});			
		}
	}

	/**
	 * Marks the share as done before handing the prepared intent, with the package set by the row
	 * tap, to the system.
	 */
	void startShareIntent() {
		mShared = true;
		startActivity(shareIntent);
	}

	/**
	 * Holds one chooser row. launchShareMenu sets only the text and image, so the description and
	 * count stay null there.
	 */
	public class CustomData {
		private Bitmap imageData_;
		private String textData_;
		private String descriptionTextData_;
		private String numOfHordeData_;

		public void setImageData(Bitmap bitmap) {
			imageData_ = bitmap;
		}

		public Bitmap getImageData() {
			return imageData_;
		}

		public void setTextData(String text) {
			textData_ = text;
		}

		public String getTextData() {
			return textData_;
		}

		public void setDescriptionTextData(String text) {
			descriptionTextData_ = text;
		}

		public String getDescriptionTextData() {
			return descriptionTextData_;
		}

		public void setNumOfHordeData(String text) {
			numOfHordeData_ = text;
		}

		public String getNumOfHordeTextData() {
			return numOfHordeData_;
		}
	}

	/**
	 * Inflates image_list_view rows and fills them from CustomData. The row layout changes with
	 * whether a description is present.
	 */
	public class CustomAdapter extends ArrayAdapter<CustomData> {
		private LayoutInflater layoutInflater_;

		public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CustomData item = getItem(position);
			// A recycled row is reused as is, so each field below is set again to clear values
			// left by the earlier row.
			if (null == convertView) {
				convertView = layoutInflater_.inflate(R.layout.image_list_view, null, false);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			Bitmap bitmap = item.getImageData();
			if (null != bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(item.getTextData());
			
			String description = item.getDescriptionTextData();
			TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);
			TextView numOfHordeTextView = (TextView) convertView.findViewById(R.id.numOfHorde);

			// With a description, the name and description each take weight 0.5. Without one, the
			// name takes 1.0, the description 0.0, and both extra text views are cleared. Rows
			// from launchShareMenu always take the second branch.
			if (description != null && description.length() > 0){
				descriptionTextView.setText(description);
				numOfHordeTextView.setText(item.getNumOfHordeTextData());
				
				TableLayout.LayoutParams p = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 0.5f );
				textView.setLayoutParams(p);
				descriptionTextView.setLayoutParams(p);
			}
			else {
				descriptionTextView.setText("");
				numOfHordeTextView.setText("");

				TableLayout.LayoutParams p = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f );
				TableLayout.LayoutParams p2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 0.0f );
				textView.setLayoutParams(p);
				descriptionTextView.setLayoutParams(p2);
			}
			
			return convertView;
		}
	}

	/**
	 * Shows the link-copied notice, whose only button closes it.
	 */
	public void showCopiedLinkAlert() {		
		Resources r = ApptlyApplication.context().getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(r.getString(R.string.link_copied_title));
		builder.setMessage(r.getString(R.string.link_copied_message));

		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		AlertDialog d = builder.create();
		d.show();	
	}


	/**
	 * Each handled item returns true. The photo, video and GIF items wait on worker threads for
	 * the model to finish before opening the chooser.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.action_save:
				handled = true;

				// A snapshot is requested first. The worker then polls hasTakenSnapshot every 50
				// ms with no time limit, saves to the gallery, and calls launchShareMenu off the
				// main thread, which its own runOnUiThread allows.
				mModel.takeSnapshotForShare();				
				(new Thread() {
					public void run() {
						while (!mModel.hasTakenSnapshot()) {
							try { Thread.sleep(50); } catch (Exception e) { }
						}
						
						saveImage();
						launchShareMenu(ShareMode.PHOTO);
					}
				}).start();

				
				break;

			case R.id.action_share_video:
				handled = true;

				// The GIF flag is cleared before saveVideo, so the model exports a video, with a
				// randomly chosen action.
				mModel.isExportingGif = false;
				mModel.currentVideoAction = mModel.getRandomVideoAction();

				saveVideo();
				(new Thread() {
					public void run() {
						try {
							// The first one-second wait comes before isSavingVideo is read at all.
							// After that the flag is polled every second, and the share menu opens
							// through the handler once it turns false.
							Thread.sleep(1000);
							while (mModel.isSavingVideo) {
								Thread.sleep(1000);
							}
						}
						catch (Exception e) { }

						handler.post(new ShareVideoRunnable());
					}
					
					class ShareVideoRunnable implements Runnable {
						public void run() {
							launchShareMenu(ShareMode.VIDEO);
						}
					}
				}).start();
								
				break;

			case R.id.action_share_gif:
				handled = true;
				
				// Same as the video case, but the flag is set so the export is treated as a GIF
				// and the chooser uses the GIF name and type.
				mModel.isExportingGif = true;
				mModel.currentVideoAction = mModel.getRandomVideoAction();

				saveVideo();
				(new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
							while (mModel.isSavingVideo) {
								Thread.sleep(1000);
							}
						}
						catch (Exception e) { }
						
						handler.post(new ShareGifRunnable());
					}
					
					class ShareGifRunnable implements Runnable {
						public void run() {
							launchShareMenu(ShareMode.GIF);
						}
					}
				}).start();
								
				break;

			// Shares the last exported photo name without taking a new snapshot.
			case R.id.action_share:
				handled = true;
				launchShareMenu(ShareMode.PHOTO);
				break;

			default:
				break;
		}

		return handled;
	}

	void saveImage() {
		mModel.saveImageToGallery();
	}

	void saveVideo() {
		mModel.saveVideo();
	}

	/**
	 * Resetting the snapshot here makes the next photo share wait for a new one. onEffectClick
	 * also calls this directly.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mModel != null) {
			mModel.resetSnapshot();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public ZombieModel getModel() {
		return mModel;
	}

	/**
	 * Both sizes are zero until the GL view has been laid out.
	 */
	public int getGLViewWidth() {
		return mGlView.getWidth();
	}

	public int getGLViewHeight() {
		return mGlView.getHeight();
	}

	/**
	 * Static, so the system can recreate it, and it reaches the activity only through getActivity.
	 */
	public static class ConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.delete_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.delete_message);
			builder.setPositiveButton(R.string.action_delete, new DeleteClickListener());
			builder.setNegativeButton(R.string.cancel, new CancelClickListener());
			return builder.create();
		}

		class DeleteClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes whatever the "load_image" extra names, recursively, and then finishes
				// with RESULT_OK.
				if (getActivity().getIntent().getExtras() != null) {
					ZombieStorageHelper.deleteRecursive(new File(getActivity().getIntent().getExtras().get("load_image").toString()));
				}

				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, new Intent());
					getActivity().finish();
				}
			}
		}

		class CancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}
	}

	class OkClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Sleeps 500 ms on its own thread, then clears the flag through the handler. An interrupt
	 * skips the clear.
	 */
	class IapDelayRunnable implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				handler.post(new ClearIapFlagRunnable());
			}
			catch (Exception e) {
			}
		}

		class ClearIapFlagRunnable implements Runnable {
			@Override
			public void run() {
				isShowingIAP = false;
			}
		}
	}
	
	/**
	 * Decides whether to wait before saving. A thumbnail update means a 1500 ms delay with the
	 * progress bar shown, otherwise none, and then buttonSaveClick runs on the handler's thread.
	 */
	class SaveThread extends Thread {
		public void run() {
			// A 50 ms pause before asking the model about the thumbnail.
			try {Thread.sleep(50);} catch (Exception e) {}
			int delay = 0;
			if (mModel.updateThumbnailIfNeeded()) {
				delay = 1500;
				mModel.showProgressBar();
			}
			handler.postDelayed(new SaveClickRunnable(), delay);
		}

		class SaveClickRunnable implements Runnable {
			public void run() {
				buttonSaveClick();
			}
		}
	}
	
	/**
	 * Writes the working image off the main thread, then finishes the activity on the handler's
	 * thread.
	 */
	class FinishThread extends Thread {
		public void run() {
			// A reopened image is saved back to its own path, and a new photo goes to the data
			// manager's default location.
			if (mPathFromIntent != null) {
				ZombieDataManager.saveWorkingImage(new File(mPathFromIntent));
			}
			else {
				ZombieDataManager.saveWorkingImage();
			}
			
			// Finishing is posted so that it happens only after saveWorkingImage has returned.
			handler.post(new FinishRunnable());			
		}

		class FinishRunnable implements Runnable {
			public void run() {
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, new Intent());
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			}
		}
	}
	
	/**
	 * Its only job is to post the popup to the handler, so the popup opens on the next pass of
	 * that looper.
	 */
	class ShareMenuThread extends Thread {
		public void run() {
			handler.post(new ShowPopupRunnable());
		}

		class ShowPopupRunnable implements Runnable {
			public void run() {
				PopupMenu popup = new PopupMenu(getActivity(), shareButton);
				popup.setOnDismissListener(new PopupDismissListener());
				// The menu's clicks go to onMenuItemClick, so R.menu.actions must use the item ids
				// handled there.
				popup.setOnMenuItemClickListener(EffectsFragment.this);
				popup.getMenuInflater().inflate(R.menu.actions, popup.getMenu());

				// force the popup menu to show its item icons
				try {
					// Reads PopupMenu's private mPopup field by reflection and calls
					// setForceShowIcon(true) on it. If either name is absent, the exception is
					// printed and the menu shows without icons.
					Field field = popup.getClass().getDeclaredField("mPopup");
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = menuPopupHelper.getClass();
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				popup.show();
			}
			
			class PopupDismissListener implements PopupMenu.OnDismissListener {
				public void onDismiss(PopupMenu menu) {
					
				}
			}
		}
	}

}
