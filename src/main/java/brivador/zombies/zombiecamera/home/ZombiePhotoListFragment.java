/*
 * Shows the home screen's photo list with a banner ad, a settings panel the main layout slides
 * aside to reveal, and buttons for camera, store, rating and the privacy policy. Each reload runs
 * LoadPhotoListTask, which reads the image directories off the main thread. It swaps them into
 * ZombiePhotoListAdapter only when the count differs or the activity reports a change. The main
 * layout's X position is the shared panel state: below zero means the panel is open, and several
 * handlers then slide it back instead of acting. Tapping a photo or the store button opens
 * NewPhotoActivity for editing, and onActivityResult reopens the camera whenever at most one image
 * directory exists.
 */
package brivador.zombies.zombiecamera.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.ZombieAdManager;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.newphoto.NewPhotoActivity;

@SuppressLint("NewApi")
public class ZombiePhotoListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    public static final String TAG = ZombiePhotoListFragment.class.getSimpleName();
    // references to our images
    ZombiePhotoListAdapter mAdapter;

    /**
     * Request code for edits started from a list tap or the store button; only this code with
     * RESULT_OK marks the images as changed.
     */
    static final int EDIT_IMAGE_REQUEST = 1;
	/**
	 * Static, so the inflated layout outlives a single fragment instance; onCreateView reuses this
	 * slot and must first detach it from any old parent.
	 */
	private static View view;
	ListView mListView;
	/**
	 * Bound to the looper of the thread that builds the fragment, so ScrollToTopRunnable runs on
	 * that thread.
	 */
	Handler handler = new Handler();
    // -----------------------------------------------------------------------
    // ----   LIFECYCLE METHODS
    // -----------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can belong to only one parent, so a view kept from an earlier instance is removed
		// from its old container before it is replaced or returned.
		if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	    }
	    try {
	    	view = inflater.inflate(R.layout.fragment_photo_list, container, false);
	    	
			AdView mAdView = (AdView) view.findViewById(R.id.adView);
			// A banner request is made on every successful inflation.
			ZombieAdManager.RequestBanner(mAdView);
			cameraButton = (ImageButton) view.findViewById(R.id.btn_camera);
			mListView = (ListView)view.findViewById(R.id.listview_photos);
			// While the settings panel is open (main layout shifted left) this button only slides
			// the layout back; otherwise it opens the camera/gallery popup.
			cameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
	                if (getActivity() != null) {
	                    View mainLayout = getActivity().findViewById(R.id.mainLayoutParent);
	                    if (mainLayout.getX() < 0) {
	                        mainLayout.animate().translationX(0);
	                    } else {
	                        showCameraGalleryMenu();
	                    }
	                }
	            }
	        });
			view.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (getActivity() != null) {
	                    Display display = getActivity().getWindowManager().getDefaultDisplay();
	                    Point size = new Point();
	                    display.getSize(size);
	                    View mainLayout = getActivity().findViewById(R.id.mainLayoutParent);
	                    if (mainLayout.getX() < 0) {
	                        mainLayout.animate().translationX(0);
	                    } else {
	                        // Slides the main layout left by the screen width less 40 dp so a
	                        // strip stays visible; e.g. a 1080 px wide screen at density 3 gives
	                        // -1080 + 120 = -960.
	                        mainLayout.animate().translationX((int)(-size.x + 40 * getActivity().getResources().getDisplayMetrics().density));
	                    }
	                }
	            }
	        });
			view.findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                handleStoreButton();
	            }
	        });
			view.findViewById(R.id.tosButton).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (getActivity() != null) {
	                    try {
	                        // The listing intent is built from the running package name, so it
	                        // follows whatever package the app is installed as.
	                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
	                    } catch (ActivityNotFoundException anfe) {
	                        // no store app installed
	                    }
	                }
	            }
	        });

	        view.findViewById(R.id.privacyButton).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (getActivity() != null) {
	                	getActivity().startActivity(new Intent(getActivity(),ZombiePrivacyPolicyActivity.class));
	                }
	            }
	        });
			
	    } catch (InflateException e) {
	        // keep the previously inflated view
	    }
	    return view;
	}
	
	/**
	 * Set in onCreateView and used as the popup anchor in showCameraGalleryMenu.
	 */
	ImageButton cameraButton;

    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // mListView stays null when inflation failed on this instance, and then the listeners and
        // first load are skipped.
        if(mListView!=null){
        	mListView.setOnItemClickListener(this);
        	mListView.setOnItemLongClickListener(this);
            mListView.setDividerHeight(0);
        	reloadListView();
       }
                
        // Any touch on the main layout closes the settings panel; returning true means every touch
        // that reaches the layout itself is consumed.
        final View mainLayout = ((ZombieMainActivity) getActivity()).findViewById(R.id.mainLayoutParent);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mainLayout.getX() < 0) {
                    mainLayout.animate().translationX(0);
                }
				return true;
			}
		});
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
    	
    	// Long presses are handled entirely by the adapter; returning true keeps a normal item
    	// click from following.
    	mAdapter.handleLongClick(view, position);
    	return true;
    }
    
    // LIST CLICK (go to edit/retouch activity)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null) {
            View mainLayout = getActivity().findViewById(R.id.mainLayoutParent);
            if (mainLayout.getX() < 0) {
                mainLayout.animate().translationX(0);
            } else {
            	
            	// The adapter item's string form is passed as the image to load, and the edit's
            	// outcome comes back with EDIT_IMAGE_REQUEST.
            	Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        	    intent.putExtra("load_image", mAdapter.getItem(position).toString());
        	    startActivityForResult(intent, EDIT_IMAGE_REQUEST);
        	    ((ZombieMainActivity)getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    	
    }
    
    // PERFORMED AFTER RETOUCH/EDIT (SAVED OR CANCELED)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_NO_PHOTOS is the request started below when there are no photos; leaving
        // it without RESULT_OK closes the whole activity.
        if (requestCode == EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            ((ZombieMainActivity)getActivity()).imagesChanged();
        }else if (requestCode == ZombieMainActivity.REQUEST_CODE_NO_PHOTOS){
        	// The return matters: without it the check below would start the camera again on an
        	// activity that is already finishing.
        	if(resultCode != Activity.RESULT_OK){
        		getActivity().finish();
        		return;
        	}
        }
        // At most one entry counts as no photos, the same rule as showNextView in the splash
        // screen. The camera reopens with REQUEST_CODE_NO_PHOTOS, so its result comes back here.
        if((ZombieDataManager.getAllImageDirs() == null)||(ZombieDataManager.getAllImageDirs().length<=1)){
        	
        	// Makes the next completed load scroll the list once, after the camera returns.
        	ZombieMainActivity.shouldScrollToTop = true;
        	startActivityForResult(new Intent(getActivity(), NewPhotoActivity.class),ZombieMainActivity.REQUEST_CODE_NO_PHOTOS);
        }
        
        ((ZombieMainActivity)getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    public void onResume() {
		super.onResume();
		// Every return to the fragment rereads the directories; this also picks up photos from
		// onMenuItemClick, whose activity is started without a result.
		if(mListView!=null)
			reloadListView();
	}
    
    // LOAD PHOTOS IN BACKGROUND
    private class LoadPhotoListTask extends AsyncTask<Void,Void,File[]> {
        @Override
        protected void onPreExecute(){
        	if(isAdded()){
        		
        	}
        }
        @Override
        protected File[] doInBackground(Void... params) {
            // MAKE SURE THE FRAGMENT IS ATTACHED TO AN ACTIVITY
            if(isAdded()){
            	// Runs on a pool thread; a detached fragment yields null, which onPostExecute
            	// treats as nothing to update.
            	return ZombieDataManager.getAllImageDirs();
            }
            return null;
        }
        @Override
        protected void onPostExecute(File [] allfiles) {
            // THE FRAGMENT ISN'T ALWAYS VISIBLE (UP AND RUNNING)
            if(mListView == null || !isAdded()) {
                return;
            }
            ZombieMainActivity activity = (ZombieMainActivity)getActivity();
            if(activity != null){
                // IF ADAPTER HASN'T BEEN SETUP
                if(mAdapter == null) {
                    // The adapter is built on the first load that finds an attached activity and
                    // is kept for later reloads, which only swap its data.
                    mAdapter = new ZombiePhotoListAdapter(activity);
                    mListView.setAdapter(mAdapter);
                }
                
                // ONLY UPDATE ADAPTER IF PHOTOS HAVE CHANGED
                if (allfiles != null){
                	// Swaps when the count differs or the activity reports a change; e.g. 5 rows
                	// and 6 directories swap, while an edit that keeps the count swaps only after
                	// imagesChanged.
                	if( (mAdapter.getCount() != allfiles.length) || (activity.haveImagesChanged() == true) ) {
                		
        				mAdapter.swapData(allfiles);
                        activity.photoListUpdated();
        			}
                }
                
                if(ZombieMainActivity.shouldScrollToTop){
        			// The static flag is cleared here, so only one load per request schedules the
        			// scroll.
        			ZombieMainActivity.shouldScrollToTop = false;
        			
        			handler.postDelayed(new ScrollToTopRunnable(), 1000);
        		}
                
            }
        }
        class ScrollToTopRunnable implements Runnable {
        	  public void run() {
        		  // Scrolls to position 1 with zero offset, the same index handleStoreButton
        		  // opens.
        		  mListView.smoothScrollToPositionFromTop(1, 0);
        	  }
        	}
    }
    

    // -----------------------------------------------------------------------
    // ----   EVENT LISTENER METHODS (click, check, etc)
    // -----------------------------------------------------------------------
    
    void showCameraGalleryMenu() {
    	//creating a popup menu
        PopupMenu popup = new PopupMenu(getActivity(), cameraButton);
        // The fragment itself receives the chosen item in onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.actions_camera_gallery, popup.getMenu());
        // force the menu icons to be shown
        try {
            // Reflection reaches the popup's private mPopup helper and calls
            // setForceShowIcon(true); any failure is only printed and the menu still opens,
            // without forced icons.
            Field popupField=popup.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(popup);
            Class<?> popupClass = menuPopupHelper.getClass();
            Method setForceIcons = popupClass.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.show();
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_camera:
                // The two static controller flags are always set to opposite values, camera or
                // gallery, before NewPhotoActivity starts.
                ZombieALAppController.shouldLaunchPhotoGallery = false;
                ZombieALAppController.isImageCaptured = true;
                break;
            case R.id.action_photo:
                ZombieALAppController.shouldLaunchPhotoGallery = true;
                ZombieALAppController.isImageCaptured = false;
                break;
            default:
                // Unknown items return false and start nothing.
                return false;
        }
        ZombieMainActivity.shouldScrollToTop = true;
        // Started without a result, so the new photo is picked up by onResume's reload rather than
        // onActivityResult.
        startActivity(new Intent(getActivity(), NewPhotoActivity.class));
        return true;
    }
    
    void handleStoreButton() {
        Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        // Returns quietly until the first load has built the adapter, or when there is no item at
        // position 1.
        if (intent == null || mAdapter == null || mAdapter.getItem(1) == null){
            return;
        }
        intent.putExtra("load_image", mAdapter.getItem(1).toString());
        // The show_store extra travels with the image at position 1, and the edit's outcome
        // returns as EDIT_IMAGE_REQUEST like a list tap.
        intent.putExtra("show_store", true);
        startActivityForResult(intent, EDIT_IMAGE_REQUEST);
        ((ZombieMainActivity)getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


	public void reloadListView() {
		// Uses the thread pool rather than the serial default executor, so overlapping reloads
		// from onActivityCreated and onResume can run in parallel, each checking the count on its
		// own.
		new LoadPhotoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Empty handler: the dialog closes itself after the button tap.
	 */
	class OkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
		}
		
		
	}
	
	void showCopiedLinkAlert()
    {
        // Strings come from the application context while the dialog is built on the current
        // activity, which must be attached.
        Resources r = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(r.getString(R.string.link_copied_title));
        builder.setMessage(r.getString(R.string.link_copied_message));
        builder.setNegativeButton(R.string.ok, new OkClickListener());
        builder.create().show();
    }
}
