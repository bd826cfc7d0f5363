/*
 * Runs the splash screen: it shows copy progress, initializes the data manager and then hands over
 * to the photo list. A background thread polls ZombieStorageHelper every 100 ms and mirrors its
 * progress into the bar until copying finishes. Meanwhile InitializeTask calls
 * ZombieDataManager.initialize on a pool thread and hides the bar if copying is already done.
 * Three seconds after initialization, showNextView starts the camera once when there is at most
 * one image directory. In every case it replaces this fragment with ZombiePhotoListFragment a
 * second later.
 */
package brivador.zombies.zombiecamera.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.datamanager.ZombieStorageHelper;

import java.io.File;

import ly.appt.newphoto.NewPhotoActivity;

@SuppressLint("NewApi")
public class ZombieSplashScreenFragment extends Fragment {

    private static final String TAG = ZombieSplashScreenFragment.class.getSimpleName();

	View view;
	private final Handler mHandler = new Handler();
	/**
	 * Request code for the camera launch in showNextView; that launch is started on the activity,
	 * so the activity's result handling receives it.
	 */
	public final static int REQUEST_CODE_NO_PHOTOS = 5;
	AlertDialog alertDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		 final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		    progressBar.setMax(100);
		    progressBar.setProgress(0);
		    int color = Color.parseColor("#e20002"); 
		    // SRC_IN tints only the drawn progress shape with the fixed color.
		    progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		    
		    // poll the copy progress until the storage helper is done
		    new Thread() {
		    	public void run() {
		    		// Interruptions are swallowed, so this thread ends only when the storage
		    		// helper reports copying finished.
		    		while (!ZombieStorageHelper.getFinishedCopying()) {
		    		    try {
		    		      Thread.sleep(100);
		    		    } catch (InterruptedException ex) {

		    		    } catch (Exception e) {
		    		    }
		    		    progressBar.setProgress(ZombieStorageHelper.getProgress());
		    		  } 
		    	}
		    }.start();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.splash_linearlayout);
		lLayout.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
		
		new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	class ShowNextViewRunnable implements Runnable {
  	  public void run() {
  		showNextView();
  	  }
  	}
	
	class InitializeTask extends AsyncTask<Void, Void, File[]>{

		
		@Override
		protected void onPreExecute() {
			
		}

		
		@Override
		protected File[] doInBackground(Void... params) {
			if(isAdded()){
                ZombieDataManager.initialize(getActivity());
            }
			
			// Posted to the handler because the view may only be touched on the thread that owns
			// it, not this pool thread.
			mHandler.post(new HideProgressBarRunnable());
			// onPostExecute ignores this array; showNextView reads the directories again.
			return ZombieDataManager.getAllImageDirs();
		}
		
		 class HideProgressBarRunnable implements Runnable {
          	  public void run() {
          		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
          		// If copying is still running the bar stays visible and the polling thread keeps
          		// updating it.
          		if (ZombieStorageHelper.getFinishedCopying()) {
				    progressBar.setVisibility(View.GONE);
          		}
          	  }
          	}
		
		protected void onPostExecute(File[] data) {
			
			if(isAdded()){
		        // Moves on three seconds after initialization, and only if the fragment is still
		        // attached.
		        mHandler.postDelayed(new ShowNextViewRunnable(),3000);
		    }
			
		}

	}

	
	void setPhotoListFragment() {
	    // show the photo list after a short delay
	    mHandler.postDelayed(new ShowPhotoListRunnable(),1000);
    }
	
	void showNextView() {
	    boolean shouldLaunchCamera = true;
	    File[] arrImages = ZombieDataManager.getAllImageDirs();
	    // At most one directory counts as no photos: e.g. 1 directory launches the camera, 2 go
	    // straight to the list.
	    if (arrImages != null && arrImages.length > 1) {
	        shouldLaunchCamera = false;
	    }
	    
	    final ZombieMainActivity mainActivity = (ZombieMainActivity)getActivity();
	    if (shouldLaunchCamera && ZombieMainActivity.shouldLaunchCamera && mainActivity != null) {
	        // Clearing the static flag means this path opens the camera at most once while the
	        // flag stays false.
	        ZombieMainActivity.shouldLaunchCamera = false;
	        Intent intent = new Intent(mainActivity, NewPhotoActivity.class);
	        PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
	        // The list is scheduled before the camera starts, so it is in place when the user
	        // comes back.
	        setPhotoListFragment();
	        if (intent != null) {
	            mainActivity.startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
	        } else {
	            Log.e(TAG, "intent is null!");
	        }
	    }
	    else {
	        setPhotoListFragment();
	    }
	}
	
	class ShowPhotoListRunnable implements Runnable {
	  	  public void run() {
	  		ZombiePhotoListFragment fragment = new ZombiePhotoListFragment();
	  		FragmentManager fragmentManager = getFragmentManager();
			
			if(fragmentManager!=null){
			    // commitAllowingStateLoss lets this delayed replace run even after the activity
			    // has saved its state, where a plain commit would throw.
			    fragmentManager.beginTransaction().replace(android.R.id.content, fragment,"PhotoListFragment").commitAllowingStateLoss();
			}
			
	  	  }
	  	}

}
