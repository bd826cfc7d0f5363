package brivador.zombies.zombiecamera;

import android.content.Context;

import brivador.cam.zombiecamera.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one shared interstitial. Each request replaces the previous one, and ShowInterstitial acts
 * on the latest.
 */
public class ZombieAdManager {
    static InterstitialAd interstitialAd = null;

    public static void RequestInterstitial(Context context){
        // Any exception is swallowed, so an ad failure never reaches the caller.
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.full));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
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
     * Before any request interstitialAd is null. The exception is then caught and nothing is
     * shown. An ad shows only once loaded.
     */
    public static void ShowInterstitial(){
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
        }

    }
}
