package brivador.zombies.zombiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void purchaseFlagsCountOneForAnyAndAllNineOrBuyAllForAll() {
        SharedPreferences.Editor flags = ZombieALAppController.getSharedPreference().edit();
        assertFalse(ZombieALAppController.didPurchase());
        assertFalse(ZombieALAppController.didPurchaseAll());

        flags.putBoolean(ZombieALAppController.IAP_monsterfy_robot, true).commit();
        assertTrue(ZombieALAppController.didPurchase());
        assertFalse(ZombieALAppController.didPurchaseAll());

        for (String sku : new String[] {ZombieALAppController.IAP_monsterfy_clown, ZombieALAppController.IAP_monsterfy_devil,
                ZombieALAppController.IAP_monsterfy_ghoul, ZombieALAppController.IAP_monsterfy_insect,
                ZombieALAppController.IAP_monsterfy_medusa, ZombieALAppController.IAP_monsterfy_cyclops,
                ZombieALAppController.IAP_monsterfy_lightningdemon, ZombieALAppController.IAP_monsterfy_alien}) {
            flags.putBoolean(sku, true);
        }
        flags.commit();
        assertTrue(ZombieALAppController.didPurchaseAll());

        flags.clear().putBoolean(ZombieALAppController.IAP_monsterfy_buyall, true).commit();
        assertTrue(ZombieALAppController.didPurchaseAll());
    }

    @Test
    public void countryComesFromTheReadySimThenTheLocaleThenTheNetworkAndTurkeyWinsFromAny() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager phone = shadowOf(tm);
        phone.setSimCountryIso("ca");
        phone.setNetworkCountryIso("gb");
        Locale.setDefault(Locale.US);

        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(ZombieALAppController.countryUSA, ZombieALAppController.getCountry());

        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(ZombieALAppController.countryCanada, ZombieALAppController.getCountry());

        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Locale.setDefault(new Locale("pt"));
        assertEquals(ZombieALAppController.countryUK, ZombieALAppController.getCountry());

        phone.setNetworkCountryIso("tr");
        Locale.setDefault(Locale.US);
        assertEquals(ZombieALAppController.countryTurkey, ZombieALAppController.getCountry());

        phone.setNetworkCountryIso("");
        Locale.setDefault(new Locale("es", "ES"));
        assertEquals(ZombieALAppController.countrySpain, ZombieALAppController.getCountry());
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals(ZombieALAppController.countryMexico, ZombieALAppController.getCountry());
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexDigits() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ZombieALAppController.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ZombieALAppController.md5("abc"));
    }
}
