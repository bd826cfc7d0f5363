package brivador.zombies.zombiecamera;

import android.content.Context;

import brivador.cam.zombiecamera.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one shared interstitial. Each request replaces the previous one, and ShowInterstial acts
 * on the latest.
 */
public class ZombieAdManager {
    static InterstitialAd iad = null;

    public static void RequsetInterstial(Context context){
        // Any exception is swallowed, so an ad failure never reaches the caller.
        try {
            iad = new InterstitialAd(context);
            iad.setAdUnitId(context.getString(R.string.full));
            AdRequest adRequest = new AdRequest.Builder().build();
            iad.loadAd(adRequest);
        } catch (Exception e) {
        }

    }

    public static void RequestBanner(AdView adView){
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }

    }

    /**
     * Before any request iad is null. The exception is then caught and nothing is shown. An ad
     * shows only once loaded.
     */
    public static void ShowInterstial(){
        try {
            if (iad.isLoaded()) {
                iad.show();
            }
        } catch (Exception e) {
        }

    }
}
