/*
 * The app's main screen: it shows a splash fragment full screen, loads sound effects, and after
 * each resume checks how many image directories exist, either opening the new-photo screen for a
 * result or setting the public static shouldLaunchCamera flag instead. onActivityResult closes the
 * app when that screen returns without OK, and marks the image list as changed after an edit. A
 * self-posting Handler task starts in onResume and is removed in onPause and onDestroy. Back
 * presses ask for exit confirmation, and helper dialogs lead to the app page or a prefilled
 * feedback email.
 */
package brivador.zombies.zombiecamera.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.ZombieAdManager;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.datamanager.ZombieStorageHelper;

import java.io.File;

import ly.appt.SoundEffects;
import ly.appt.newphoto.NewPhotoActivity;

@SuppressLint("NewApi")
public class ZombieMainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener{
	

	private static final String TAG = ZombieMainActivity.class.getSimpleName();
	
	/**
	 * Request code for the new-photo screen opened by onPostResume; onActivityResult finishes the
	 * activity when that request ends with anything but RESULT_OK.
	 */
	public static final int REQUEST_CODE_NO_PHOTOS = 5;

	/**
	 * Delays in milliseconds: 600000 is ten minutes, used while paused; 60000 is one minute, used
	 * while in the foreground.
	 */
	static final int backgroundInterval = 600000;
	static final int defaultInterval = 60000;
	
	/**
	 * Static, so the values outlive any one instance; this class sets both but reads neither.
	 */
	public static boolean shouldLaunchCamera = false;
	public static boolean shouldScrollToTop = false;
	
	/**
	 * Preference key for the horde count; onPostResume falls back to 1 when it was never stored.
	 */
	final String NUM_OF_HORDE_KEY = "NUM_OF_HORDE_KEY";
	
	
	/**
	 * Set by imagesChanged and cleared by photoListUpdated, so it stays true until a list refresh
	 * reports back.
	 */
	private boolean haveImagesChanged = false;
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 100;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Window features must be requested before any content is added, so this precedes the
		// splash fragment transaction.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getFragmentManager().addOnBackStackChangedListener(this);

		this.onBackStackChanged();	
		
		// The splash fragment replaces whatever is in the root content view, so no layout file is
		// needed first.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new ZombieSplashScreenFragment()).commit();  	    


		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// If creation throws, the field stays null; onPause checks for null before stopping the
		// launch sound.
		if (this.mSoundEffects == null) {
			try {
				this.mSoundEffects = SoundEffects.create(this);
			} catch (Exception e ) {
				e.printStackTrace();
			}
		}
		
		shouldScrollToTop = true;
		
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equals("facebook.intent.action.PROFILE_MEDIA_CREATE")) {
				
			}
		}
		
	}
	
	/**
	 * Read by StatusCheckRunnable on every post, so changing it affects only the next scheduled
	 * run.
	 */
	private int mInterval = defaultInterval;
    /**
     * Static, so every instance shares one handler; removeCallbacks matches by runnable object and
     * so removes only this instance's pending checks.
     */
    private static final Handler handler = new Handler();
    
    
    
    public class AlarmReceiver extends BroadcastReceiver {               
    	
    	@Override
        public void onReceive(Context context, Intent intent)
        {    
    		
        }
    	

    }

    AlarmReceiver mReceiver = null;

	SoundEffects mSoundEffects = null;
    
	 Runnable mStatusChecker = new StatusCheckRunnable();   	
	 
	 // Re-posts itself so the check repeats every mInterval milliseconds
	 class StatusCheckRunnable implements Runnable
	 {
		@Override
		public void run() {
			handler.postDelayed(mStatusChecker, mInterval);
		}
	 		 		 
	 }
	  
    /**
     * Calls run directly, so the first post happens now and the next run comes mInterval
     * milliseconds later; calling this twice without stopping queues two chains.
     */
    void startRepeatingTask() {
        mStatusChecker.run(); 
    }

    /**
     * Removes every pending post of this runnable, which ends the chain since only run schedules
     * the next one.
     */
    void stopRepeatingTask() {
        handler.removeCallbacks(mStatusChecker);
    }
    
    /**
     * Example: nReward 3 gives "3" followed by the joined_your_horde string as both ticker and
     * text.
     */
    void fireRewardNotification(int nReward) {
    	Context ctx = ApptlyApplication.context();
		
		// Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT reuses the existing
		// PendingIntent for request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(ctx, ZombieMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
				
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		
		String message = String.valueOf(nReward) + getString(R.string.joined_your_horde);
		
		builder.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).setTicker(message).setContentTitle("Monsterfy").setContentText(message).setContentIntent(contentIntent);
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_NO_PHOTOS) {
			// Cancel from the new-photo screen counts as not OK, so backing out of it closes the
			// app.
			if (resultCode != RESULT_OK) {
				finish();
			}
			// On OK, onPostResume, which follows this result, launches the photo screen again
			// while one image directory or fewer exists, so the user stays there until more than
			// one exists.
		} else if (requestCode == ZombiePhotoListFragment.EDIT_IMAGE_REQUEST && resultCode == RESULT_OK) {
			// Edit and share from a row's menu start here; the list reloads the changed pictures.
			imagesChanged();
		}


	}


	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending posts so the handler holds no runnable for a destroyed activity.
        this.stopRepeatingTask();
        
        if (this.mReceiver != null) {
        	this.unregisterReceiver(this.mReceiver);	
        }
        
        
	}
    
	@Override
	protected void onResume() {
	    super.onResume();
	    ApptlyApplication.activityResumed();
	    
		// Restores the one-minute delay that onPause replaced with ten minutes before the chain
		// restarts.
		mInterval = defaultInterval;
		this.startRepeatingTask();
	}   
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		File[] files = ZombieDataManager.getAllImageDirs();
		// Null and a single directory are both treated as having no photos; for example, 0 or 1
		// directories open the new-photo screen, 2 do not.
		if (files == null || files.length <= 1) {
			// Before copying has finished the screen is not opened; only shouldLaunchCamera is
			// set, so the next onPostResume checks again.
			if (ZombieStorageHelper.getFinishedCopying()) {
				shouldLaunchCamera = false;
				shouldScrollToTop = true;

				startActivityForResult(new Intent(this, NewPhotoActivity.class), REQUEST_CODE_NO_PHOTOS);
			} else {
				shouldLaunchCamera = true;
			}
			
		}
	    
		// Loaded on every resume so a count saved elsewhere is seen after returning to this
		// screen.
		ZombieALAppController.numOfHorde = ZombieALAppController.getSharedPreference().getInt(NUM_OF_HORDE_KEY, 1);

	}


		
	@Override
	protected void onPause() {
	    super.onPause();
	    ApptlyApplication.activityPaused();
	        
	    if (this.mSoundEffects != null) {
	    	this.mSoundEffects.stopLaunchSound();	
	    }
	    
	    // The ten-minute delay is stored before the posts are removed; onResume resets it to one
	    // minute before restarting.
	    mInterval = backgroundInterval;
        this.stopRepeatingTask();
	        
	}    

	@Override
	public void onBackPressed() {
		this.closeDialog();
		
		// The interstitial request runs right after the dialog is shown, whatever the user then
		// answers.
		ZombieAdManager.ShowInterstitial();
	}
	
	public void closeDialog(){
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	    // Not cancelable, so back or touching outside cannot dismiss it; only Yes finishes the
	    // activity and No cancels the dialog.
	    alertDialog.setMessage("Are you sure you want to exit?")
	    .setCancelable(false)
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {        
	        	finish();
	        }
	       })
	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
	    
	    AlertDialog alert = alertDialog.create();
	    alert.show();
	}
		
    @Override
    protected void onNewIntent(Intent intent){
	    super.onNewIntent(intent);
    }    
        
    @Override
    public void onBackStackChanged() {
    }   

	@Override
	protected void onStart() {
	    super.onStart();

	}
	
	@Override
	protected void onStop() {
	    super.onStop();

	}
	
	public boolean haveImagesChanged()
	{
	    return this.haveImagesChanged;
	}
	
	public void imagesChanged()
	{
	    this.haveImagesChanged = true;
	}

	public void photoListUpdated()
	{
		this.haveImagesChanged = false;
	}  
	
	public void updatePhotoList()
	{
	    FragmentManager fragmentManager = this.getFragmentManager();
	        
	    // Only a fragment added under this exact tag is found; if it is absent or hidden, nothing
	    // reloads.
	    ZombiePhotoListFragment photoListFragment = (ZombiePhotoListFragment)fragmentManager.findFragmentByTag("PhotoListFragment");
	    if (photoListFragment != null && photoListFragment.isVisible()) {photoListFragment.reloadListView();}
	}  	
  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Below API 14 an untitled item is forced onto the action bar; returning true lets the
		// menu show on every version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menu.add("").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}   
	

	/**
	 * Sure opens the app page through showAppPage; Not now only closes the dialog, as its listener
	 * body is empty.
	 */
	void showAskingReviewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.spread_love));
		builder.setMessage(this.getString(R.string.rate_us));
		builder.setPositiveButton(this.getString(R.string.sure), new ReviewClickListener());
		builder.setNegativeButton(this.getString(R.string.not_now), new ReviewLaterClickListener());
		builder.create().show();		
	}
	

	/**
	 * Same layout as the review dialog, but Sure starts openFeedbackEmail.
	 */
	void showAskingFeedbackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.oh_no));
		builder.setMessage(this.getString(R.string.send_feedback));
		builder.setPositiveButton(this.getString(R.string.sure), new FeedbackClickListener());
		builder.setNegativeButton(this.getString(R.string.not_now), new FeedbackLaterClickListener());
		builder.create().show();		
	}
  
	class ReviewClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			showAppPage();
		}
		
	}
	
	class ReviewLaterClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		
	}

	
	class FeedbackClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			openFeedbackEmail();
		}
		
	}

	
	class FeedbackLaterClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		
	}

	 /**
	  * The mailto data with ACTION_SENDTO limits handlers to email apps, with the recipient and
	  * subject set as extras.
	  */
	 void openFeedbackEmail() {
			String[] addresses = {ZombieALAppController.getFeedbackEmailAddress()};
		  Intent intent = new Intent(Intent.ACTION_SENDTO);
		  intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		  intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		  intent.putExtra(Intent.EXTRA_SUBJECT, ZombieALAppController.getAppName() + " feedback");

			Context context = ApptlyApplication.context();
		    PackageInfo pInfo = null;
				try {
					// Reads this app's own package entry to get the version name shown in the
					// message body.
					pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		    String version = pInfo.versionName;
		    String osVersion = Build.VERSION.RELEASE;
		    String deviceManufacturer = Build.MANUFACTURER;
		    String deviceName = Build.BRAND;
		  // Body is the feedback title, blank lines, a separator, the description, then app
		  // version, OS release, manufacturer and device model on separate lines.
		  intent.putExtra(Intent.EXTRA_TEXT, 	getString(R.string.feedback_title) + "\n\n\n\n***\n"
					+ getString(R.string.feedback_description)
					+ "\nVersion: " + version 
					+ "\nOS Version: " + osVersion
					+ "\nManufacturer: " + deviceManufacturer
					+ "\nDevice Name: " + Build.MODEL);

		  // Starting the chooser only when some activity resolves avoids an
		  // ActivityNotFoundException on devices with no email app.
		  if (intent.resolveActivity(context.getPackageManager()) != null) {
		    startActivity(Intent.createChooser(intent, "Send Email"));
		  }
		}
}
