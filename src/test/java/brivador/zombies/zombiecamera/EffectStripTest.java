package brivador.zombies.zombiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectView;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectsHorizontalScrollView;

import brivador.zombies.zombiecamera.zombi.effects.BuyAll;
import brivador.zombies.zombiecamera.zombi.effects.Ghoul;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EffectStripTest {

    @Test
    public void theStripHoldsOneTileForEachEffectClassInOrder() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        String[] classes = activity.getResources().getStringArray(R.array.effects);
        LinearLayout strip = ((ZombieEffectsHorizontalScrollView) activity.findViewById(R.id.effects_scroll_view)).getContainer();

        assertEquals(classes.length, strip.getChildCount());
        for (int i = 0; i < classes.length; i++) {
            assertEquals(classes[i], ((ZombieEffectView) strip.getChildAt(i)).getEffect().getClass().getName());
        }
    }

    @Test
    public void tappingAPaidEffectStoresItsFlagAndASecondTapAppliesAndSavesIt() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        ZombieEffectView ghoul = AppTestSupport.tile(activity, Ghoul.class);
        assertFalse(ghoul.getEffect().isPurchased());
        assertEquals(View.VISIBLE, ghoul.findViewById(R.id.effect_image_badge).getVisibility());

        ghoul.findViewById(R.id.overlay).performClick();

        assertTrue(ZombieALAppController.getSharedPreference().getBoolean(ZombieALAppController.IAP_monsterfy_ghoul, false));
        assertTrue(ghoul.getEffect().isPurchased());
        assertEquals(View.GONE, ghoul.findViewById(R.id.effect_image_badge).getVisibility());
        assertTrue(ZombieALAppController.didPurchase());
        assertNotEquals(ghoul.getEffect(), activity.mEffectsFragment.getModel().getEffect());

        ghoul.findViewById(R.id.overlay).performClick();
        AppTestSupport.idle(600);

        assertEquals(ghoul.getEffect(), activity.mEffectsFragment.getModel().getEffect());
        assertEquals(View.VISIBLE, ghoul.findViewById(R.id.selectionView).getVisibility());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(ZombieDataManager.getWorkingImagePath(), "effect")))) {
            assertTrue(in.readObject() instanceof Ghoul);
            assertEquals(300, in.readInt());
        }
    }

    @Test
    public void buyAllAsksFirstAndItsTileHidesOnceBought() throws Exception {
        NewPhotoActivity activity = AppTestSupport.openEffectsScreen();
        ZombieEffectView buyAll = AppTestSupport.tile(activity, BuyAll.class);

        buyAll.findViewById(R.id.overlay).performClick();
        assertFalse(ZombieALAppController.didPurchaseAll());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);

        assertTrue(ZombieALAppController.didPurchaseAll());
        assertEquals(View.GONE, buyAll.getVisibility());
    }
}
