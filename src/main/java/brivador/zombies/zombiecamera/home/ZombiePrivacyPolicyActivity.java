/*
 * Shows the privacy policy in a full-screen WebView with JavaScript on, keeping the screen awake
 * while it is open. A progress dialog is shown before loading and dismissed by the WebView client
 * when a page finishes, or at once if loadUrl throws. When ZombieAppStatus reports the device
 * online the hosted page is loaded. Otherwise a copy bundled in the app's assets is loaded and a
 * toast asks the user to connect.
 */
package brivador.zombies.zombiecamera.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import brivador.cam.zombiecamera.R;

public class ZombiePrivacyPolicyActivity extends Activity {
	 ProgressDialog pd;
	    WebView web;
	    ImageButton back;
	    @SuppressLint("SetJavaScriptEnabled")
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.activity_privacy_policy);

	        pd = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        pd.setMessage("Please wait...");
	        // Cancelable by back press or outside touch, so the user can close it while a page
	        // still loads.
	        pd.setCancelable(true);
	        pd.setCanceledOnTouchOutside(true);

	        back = (ImageButton) findViewById(R.id.fback);

	        web = (WebView) findViewById(R.id.webView1);

	        back.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // The back image button behaves like the system back key, closing this
	                // activity.
	                onBackPressed();
	            }
	        });
	        web.getSettings().setJavaScriptEnabled(true);
	        final Activity activity = this;
	        web.setWebViewClient(
	                new WebViewClient() {
	                    // Load errors surface only as a short toast with the WebView's
	                    // description; dismissing the progress dialog is left to onPageFinished.
	                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	                        //Handle error here
	                        Toast.makeText(activity,description,Toast.LENGTH_SHORT).show();
	                    }

	                    @Override
	                    public void onPageFinished(WebView view, String url) {
	                        pd.dismiss();
	                        super.onPageFinished(view, url);
	                    } 
	                }
	        );


	        ZombieAppStatus appStatus = ZombieAppStatus.getInstance(getApplicationContext());

	        if (appStatus.isOnline(getApplicationContext())) {

	            pd.show();

	            try {

	                web.loadUrl("http://policy-host.example/privacy-policy.html");

	            } catch (Exception e) {
	                pd.dismiss();
	            }

	        } else {

	            // offline: show the bundled copy
	            pd.show();

	            try {

	                web.loadUrl("file:///android_asset/Privacypolicy.html");

	            } catch (Exception e) {
	                pd.dismiss();
	            }

	            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
	        }
	    }

	    @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	    }
}
