/*
 * Keeps app-wide static state and helpers. Purchase flags are read from the app's private
 * SharedPreferences, and getCountry turns SIM, network and locale data into one country key.
 * Device-name prefix checks choose a camera path, and there is also a package lookup and an MD5
 * hex digest. Monster and zombie type codes and country keys are constants, while mutable static
 * fields hold the current monster type, content name and type, and flags that other code reads and
 * writes. Every preference and telephony helper gets its Context from ApptlyApplication.context(),
 * so none of them works until that returns a context.
 */
package brivador.zombies.zombiecamera;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jaredrummler.android.device.DeviceName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ZombieALAppController {

    /**
     * Each product key is also the key of a boolean in the preferences from getSharedPreference,
     * which didPurchaseAll and didPurchase read.
     */
    static public final String IAP_monsterfy_ghoul = "monsterfy_ghoul";
    static public final String IAP_monsterfy_medusa = "monsterfy_medusa";
    static public final String IAP_monsterfy_cyclops = "monsterfy_cyclops";
    static public final String IAP_monsterfy_insect = "monsterfy_insect";
    static public final String IAP_monsterfy_devil = "monsterfy_devil";
    static public final String IAP_monsterfy_clown = "monsterfy_clown";
    static public final String IAP_monsterfy_lightningdemon = "monsterfy_lightningdemon";
    static public final String IAP_monsterfy_alien = "monsterfy_alien";
    static public final String IAP_monsterfy_robot = "monsterfy_robot";
    /**
     * This key alone is enough for didPurchaseAll to return true.
     */
    static public final String IAP_monsterfy_buyall = "monsterfy_buyall";
    /**
     * Monster codes are multiples of 10 from 10 to 150, and the zombie variants use 0 to 2, so the
     * two sets never collide.
     */
    static public final int WOLF_TYPE = 10;
    static public final int VAMPIRE_TYPE = 20;
    static public final int GHOUL_TYPE = 30;
    static public final int GHOST_TYPE = 40;
    static public final int DEVIL_TYPE = 50;
    static public final int PUPPET_TYPE = 60;
    static public final int INSECT_TYPE = 70;
    static public final int CYCLOPS_TYPE = 80;
    static public final int BRIDE_TYPE = 90;
    static public final int CLOWN_TYPE = 100;
    static public final int DEMON_TYPE = 110;
    static public final int MEDUSA_TYPE = 120;
    static public final int LIGHTNINGDEMON_TYPE = 130;
    static public final int ALIEN_TYPE = 140;
    static public final int ROBOT_TYPE = 150;
    static public final int ZOMBIE0_TYPE = 0;
    static public final int ZOMBIE1_TYPE = 1;
    static public final int ZOMBIE2_TYPE = 2;
    /**
     * Each country key's value is the same as its constant name, and getCountry returns one of
     * these keys.
     */
    static public final String countryUSA = "countryUSA";
    static public final String countryTurkey = "countryTurkey";
    static public final String countryCanada = "countryCanada";
    static public final String countryUK = "countryUK";
    static public final String countryPoland = "countryPoland";
    static public final String countryTaiwan = "countryTaiwan";
    static public final String countryChina = "countryChina";
    static public final String countryAustralia = "countryAustralia";
    static public final String countryKorea = "countryKorea";
    static public final String countryNorway = "countryNorway";
    static public final String countryBulgaria = "countryBulgaria";
    static public final String countrySerbia = "countrySerbia";
    static public final String countryCroatia = "countryCroatia";
    static public final String countrySlovenia = "countrySlovenia";
    static public final String countryNetherlands = "countryNetherlands";
    static public final String countryJapan = "countryJapan";
    static public final String countryHK = "countryHK";
    static public final String countryIsrael = "countryIsrael";
    static public final String countryRussia = "countryRussia";
    static public final String countryMexico = "countryMexico";
    static public final String countryBrazil = "countryBrazil";
    static public final String countryArgentina = "countryArgentina";
    static public final String countryChile = "countryChile";
    static public final String countrySpain = "countrySpain";
    static public final String countrySpanishLatAm = "countrySpanishLatAm";
    static public final String countryPortugal = "countryPortugal";
    /**
     * Returned when the chosen country code and the locale string match no earlier rule in
     * getCountry.
     */
    public static final String countryDefault = "countryDefault";

    public static String feedbackLabel = "Post-Rating";
    /**
     * Starts at -1, which matches none of the type constants, since they are all 0 or above.
     */
    public static int currentMonsterType = -1;
    static public String currentContentName = "";
    static public String currentContentType = "";
    static public boolean didInitTapstream = false;
    static public boolean isImageCaptured = true;

    static public int numOfHorde = 1;


    static public String getAppName() {
            return "Zombie";
    }

    static public int getGenMode() {
            // Always the fixed value 22.
            return 22;
    }

    /**
     * True if the bundle key is set or all nine single-item keys are set. For example, eight of
     * the nine bought without the bundle gives false, because the AND chain needs every key. Keys
     * that were never written read as false.
     */
    static public boolean didPurchaseAll() {
        SharedPreferences settings = getSharedPreference();
        boolean didPurchaseBuyAll = settings.getBoolean(IAP_monsterfy_buyall, false);
        boolean didPurchaseAllIndividualIAP = settings.getBoolean(IAP_monsterfy_clown, false) && settings.getBoolean(IAP_monsterfy_devil, false) && settings.getBoolean(IAP_monsterfy_ghoul, false) && settings.getBoolean(IAP_monsterfy_insect, false) && settings.getBoolean(IAP_monsterfy_medusa, false) && settings.getBoolean(IAP_monsterfy_cyclops, false) && settings.getBoolean(IAP_monsterfy_lightningdemon, false) && settings.getBoolean(IAP_monsterfy_alien, false) && settings.getBoolean(IAP_monsterfy_robot, false);

        return (didPurchaseBuyAll || didPurchaseAllIndividualIAP);
    }

    /**
     * True as soon as any one of the ten product keys is true, so a fresh install with no stored
     * keys gives false.
     */
    static public boolean didPurchase() {
        SharedPreferences settings = getSharedPreference();
        return settings.getBoolean(IAP_monsterfy_buyall, false) || settings.getBoolean(IAP_monsterfy_clown, false) || settings.getBoolean(IAP_monsterfy_devil, false) || settings.getBoolean(IAP_monsterfy_ghoul, false) || settings.getBoolean(IAP_monsterfy_insect, false) || settings.getBoolean(IAP_monsterfy_medusa, false) || settings.getBoolean(IAP_monsterfy_cyclops, false) || settings.getBoolean(IAP_monsterfy_lightningdemon, false) || settings.getBoolean(IAP_monsterfy_alien, false) || settings.getBoolean(IAP_monsterfy_robot, false);
    }


    static public String getFeedbackEmailAddress() {
            getGenMode();
            return "support@mail.example";
    }

    /**
     * Returns true when the package manager resolves the name. A NameNotFoundException is logged
     * and gives false, and any other exception propagates to the caller.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup throws matters here.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    static public boolean saveBitmapToFile(Bitmap bmp) {

        return false;
    }

    static public String getAmazonSharedPreferenceName() {
            // The suffix is appended directly to the package name, with no separator between them.
            return ApptlyApplication.context().getPackageName() + "amazon.iap";
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex. Each
     * byte is masked with 0xFF so negative bytes become 0 to 255, and short results are
     * left-padded. For example, byte -1 gives "ff" and byte 10 gives "a", padded to "0a", for 32
     * characters in total. Returns an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * First checks every source for Turkey. Otherwise it picks a single country code by priority
     * and maps it through a fixed chain of rules, with some rules testing the locale string
     * instead of the code.
     */
    static public String getCountry() {
        TelephonyManager tm = (TelephonyManager) ApptlyApplication.context().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso();
        String strSIM = "";
        // The SIM country counts only when the SIM state is ready and the ISO code is non-empty;
        // otherwise strSIM stays empty and the later fallbacks apply.
        if (isSimReady() && simCountry != null && !simCountry.equals("")) {
            strSIM = simCountry.toUpperCase();
        }
        String strNetworkCountry = (tm.getNetworkCountryIso() != null) ? tm.getNetworkCountryIso().toUpperCase() : "";
        String localCountry = Locale.getDefault().getCountry();
        String strLoc = Locale.getDefault().toString();
        // Checked before any priority, so a US SIM with a tr_TR locale still returns
        // countryTurkey.
        if (strSIM.startsWith("TR") || strSIM.startsWith("TUR") || strNetworkCountry.startsWith("TR") || strNetworkCountry.startsWith("TUR") || localCountry.startsWith("TR") || localCountry.startsWith("TUR") || strLoc.startsWith("tr") || strLoc.startsWith("tur")) {
            return countryTurkey;
        } else {
            // Prefer the SIM country, then the locale, then the network
            String country = "";
            if (!strSIM.equals("")) {
                country = strSIM;
            } else if (!localCountry.equals("")) {
                country = localCountry;
            } else if (!strNetworkCountry.equals("")) {
                country = strNetworkCountry;
            }
            // Only the chosen code decides this rule, so an es_US locale with code US returns
            // countryUSA before the Spanish locale rules are reached.
            if (country.equals("US") || (country.equals("US") && strLoc.equals("es_US"))) return countryUSA;
            else if (country.startsWith("TR") || country.startsWith("TUR") || strLoc.startsWith("tr") || strLoc.startsWith("tur")) {
                return countryTurkey;
            } else if (country.equals("CA")) {
                return countryCanada;
            } else if (country.equals("GB")) {
                return countryUK;
            } else if (country.equals("PL")) {
                return countryPoland;
            } else if (country.equals("TW")) {
                return countryTaiwan;
            } else if (country.equals("CN")) {
                return countryChina;
            } else if (country.equals("AU")) {
                return countryAustralia;
            } else if (country.equals("KR")) {
                return countryKorea;
            } else if (country.equals("NO")) {
                return countryNorway;
            } else if (country.equals("BG")) {
                return countryBulgaria;
            } else if (country.equals("RS")) {
                return countrySerbia;
            }  else if (country.equals("HR")) {
                return countryCroatia;
            } else if (country.equals("SI")) {
                return countrySlovenia;
            } else if (country.equals("NL")) {
                return countryNetherlands;
            } else if (country.equals("JP")) {
                return countryJapan;
            } else if (country.equals("HK")) {
                return countryHK;
            } else if (country.equals("IL")) {
                return countryIsrael;
            } else if (country.equals("RU")) {
                return countryRussia;
            } else if (country.equals("MX")) {
                return countryMexico;
            } else if (country.equals("BR")) {
                return countryBrazil;
            } else if (country.equals("AR")) {
                return countryArgentina;
            } else if (country.equals("CL")) {
                return countryChile;
            } else if (strLoc.equals("es_ES")) {
                return countrySpain;
            } else if (strLoc.startsWith("es")) {
                return countrySpanishLatAm;
            } else if (country.equals("PT")) {
                return countryPortugal;
            } else {
                return countryDefault;
            }
        }
    }

    static boolean isSimReady() {
        TelephonyManager tm = (TelephonyManager) ApptlyApplication.context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Matches prefixes of the device name from DeviceName, case-sensitively, so "Galaxy S5 Neo"
     * matches "Galaxy S5". "HS-" and "HS_" are listed separately because the separator character
     * differs.
     */
    static public boolean shouldNotUseCamera2() {
        String deviceName = DeviceName.getDeviceName();
        boolean shouldNotUse = deviceName.startsWith("Galaxy S5") || deviceName.startsWith("RCT6203W46L") || deviceName.startsWith("HS_9DTB39") || deviceName.startsWith("W109G") || deviceName.startsWith("suntory") || deviceName.startsWith("W909G") || deviceName.startsWith("t801e") || deviceName.startsWith("HS-") || deviceName.startsWith("HS_") || deviceName.startsWith("Hip") || deviceName.startsWith("HIP") || deviceName.startsWith("RCA");
        return shouldNotUse;
    }

    /**
     * The first call only sets didInitTapstream and returns, and every later call finds the flag
     * already true and does nothing.
     */
    public static void initTapstream(Application application) {
        if (didInitTapstream == false) {
            didInitTapstream = true;
            return;
        }
    }

    // Always true from API 24 on; below that only for the listed devices
    public static boolean shouldLaunchDeviceCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        } else {
            String deviceName = DeviceName.getDeviceName();
            // Prefix matching catches whole families, so any name beginning with "R7" or "SM-T70"
            // counts, and any other device below API 24 gets false.
            boolean shouldUse = deviceName.startsWith("ryu") || deviceName.startsWith("LG G3") || deviceName.startsWith("SC-03G") || deviceName.startsWith("SM-T70") || deviceName.startsWith("Xperia Z2") || deviceName.startsWith("GRA_") || deviceName.startsWith("GRA-") || deviceName.startsWith("R7") || deviceName.startsWith("HTC One") || deviceName.startsWith("Galaxy S4 Mini") ||deviceName.startsWith("Galaxy S7 Edge") || deviceName.startsWith("B1-770");
            return shouldUse;
        }
    }

    public static boolean shouldLaunchPhotoGallery = false;

    public static String STAR_RATING_PREFERENCE = "STAR_RATING_PREFERENCE";
    /**
     * Uses a preference file named after the package, in private mode. Returns null while no
     * context is available, so callers must handle a null result.
     */
    public static SharedPreferences getSharedPreference() {

        Context context = ApptlyApplication.context();

        if (context == null) {
            return null;
        }

        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

}
