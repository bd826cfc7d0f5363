/*
 * Drives the home screen with saved pictures in place: the picture list and its rating row, the
 * rating dialogs, the side panel, the privacy page, the camera and gallery entry, each picture's
 * share, edit and delete menu, the store button and the exit prompt. Most tests launch through
 * launchWithPictures, which sets the home field that the helpers and assertions read. Started
 * screens are checked through the intents Robolectric records, and some are then built from those
 * intents to check what they show.
 */
package brivador.zombies.zombiecamera.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.AppTestSupport;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.effectpicker.ZombieEffectsHorizontalScrollView;
import brivador.zombies.zombiecamera.zombi.effects.BuyAll;
import brivador.zombies.zombiecamera.zombi.effects.Vampire;

import java.io.File;

import ly.appt.newphoto.CameraFragment;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.newphoto.Preview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ZombieMainActivity home;

    /** Launches with the given pictures saved and waits until the list shows them. */
    private ZombiePhotoListFragment launchWithPictures(String... folders) throws Exception {
        for (String folder : folders) {
            // Each folder name becomes a saved picture with the Vampire effect and the value 200.
            AppTestSupport.savePicture(folder, new Vampire(), 200);
        }
        home = AppTestSupport.launchHome().get();
        ZombiePhotoListFragment list = (ZombiePhotoListFragment) home.getFragmentManager().findFragmentByTag("PhotoListFragment");
        // The list fills in the background, so this waits for one row per picture plus the rating
        // row at position 0.
        AppTestSupport.runUntil(() -> list.mAdapter != null && list.mAdapter.getCount() == folders.length + 1);
        return list;
    }

    private View row(ZombiePhotoListFragment list, int position) {
        // Asks the adapter for the row with no old view to reuse, so calling it again after a
        // click shows what the adapter now renders.
        return list.mAdapter.getView(position, null, list.mListView);
    }

    private void answerLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Waits 600 ms so that what the button starts has run before the next check.
        AppTestSupport.idle(600);
    }

    @Test
    public void theLaunchBuildsTheSoundEffects() throws Exception {
        home = AppTestSupport.launchHome().get();
        assertNotNull(home.mSoundEffects);
    }

    @Test
    public void savedPicturesShowNewestFirstUnderTheRatingRowWithTheirThumbnails() throws Exception {
        ZombiePhotoListFragment list = launchWithPictures("2026-01-05_10-00-00_11", "2026-03-01_09-30-00_42");

        // With pictures saved, launching does not open the camera, unlike a first launch with
        // none.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(row(list, 0).findViewById(R.id.star1Button));
        // Position 0 is the rating row, so the newest picture is at 1 and the older one at 2.
        assertTrue(list.mAdapter.getItem(1).getName().startsWith("2026-03-01"));
        assertTrue(list.mAdapter.getItem(2).getName().startsWith("2026-01-05"));
        for (int position = 1; position <= 2; position++) {
            ImageView thumbnail = row(list, position).findViewById(R.id.imageview_row_photo);
            // Thumbnails load in the background, so each row is polled until its image is set.
            AppTestSupport.runUntil(() -> thumbnail.getDrawable() != null);
        }
        AppTestSupport.placeInWindow(list.mListView.getChildAt(0));
        AppTestSupport.placeInWindow(list.mListView.getChildAt(1));
        AppTestSupport.placeInWindow(home.findViewById(R.id.btn_camera));
    }

    @Test
    public void lowRatingAsksForFeedbackByMailAndHighRatingLeadsToTheStorePage() throws Exception {
        ZombiePhotoListFragment list = launchWithPictures("2026-01-05_10-00-00_11");
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(android.net.Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registers a mail app for a mailto send so the package manager resolves the feedback mail
        // to it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        row(list, 0).findViewById(R.id.star2Button).performClick();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);

        // Two stars and a yes store 2 in the rating preference, fill the first two stars with ★,
        // leave the third as ☆, and start a chooser around a mail to the feedback address.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt(ZombieALAppController.STAR_RATING_PREFERENCE, 0));
        assertEquals("\u2605", ((Button) row(list, 0).findViewById(R.id.star2Button)).getText().toString());
        assertEquals("\u2606", ((Button) row(list, 0).findViewById(R.id.star3Button)).getText().toString());
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {ZombieALAppController.getFeedbackEmailAddress()}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        row(list, 0).findViewById(R.id.star5Button).performClick();
        // Five stars and a yes open the app's page on the store instead.
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void sidePanelSlidesAsideAndBackAndOpensTermsAndPrivacy() throws Exception {
        launchWithPictures("2026-01-05_10-00-00_11");
        View mainLayout = home.findViewById(R.id.mainLayoutParent);

        home.findViewById(R.id.settingsButton).performClick();
        // The panel slides with an animation, so each click is followed by a wait; the first click
        // moves the main layout left and the second brings it back to x 0.
        AppTestSupport.idle(1000);
        assertTrue(mainLayout.getX() < 0);
        home.findViewById(R.id.settingsButton).performClick();
        AppTestSupport.idle(1000);
        assertEquals(0f, mainLayout.getX(), 0f);

        home.findViewById(R.id.tosButton).performClick();
        // The terms button opens the same store page as a high rating.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.privacyButton).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(ZombiePrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
    }

    @Test
    public void privacyPageIsTheHostedOneOnlineAndTheBundledOneOffline() {
        ZombiePrivacyPolicyActivity online = Robolectric.setupActivity(ZombiePrivacyPolicyActivity.class);
        String hosted = shadowOf((WebView) online.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(hosted.startsWith("http"));

        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page falls back to the bundled asset and shows a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ZombiePrivacyPolicyActivity offline = Robolectric.setupActivity(ZombiePrivacyPolicyActivity.class);

        assertEquals("file:///android_asset/Privacypolicy.html", shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraButtonOpensTheCameraOrTheGalleryPick() throws Exception {
        launchWithPictures("2026-01-05_10-00-00_11");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera is registered both as camera info and as a system feature, so the camera
        // screen has a camera to open.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);

        home.findViewById(R.id.btn_camera).performClick();
        AppTestSupport.choose(R.id.action_camera);
        // The camera choice starts NewPhotoActivity, which is built from that intent and shows the
        // camera fragment without starting anything further.
        NewPhotoActivity camera = Robolectric.buildActivity(NewPhotoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(600);
        assertTrue(camera.getFragmentManager().findFragmentById(android.R.id.content) instanceof CameraFragment);
        assertNull(shadowOf(camera).getNextStartedActivity());

        home.findViewById(R.id.btn_camera).performClick();
        AppTestSupport.choose(R.id.action_photo);
        ActivityController<NewPhotoActivity> gallery = Robolectric.buildActivity(NewPhotoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The photo choice makes the same screen start a gallery pick at once, and afterwards the
        // shouldLaunchPhotoGallery flag is false.
        assertEquals(Intent.ACTION_PICK, shadowOf(gallery.get()).getNextStartedActivity().getAction());
        assertFalse(ZombieALAppController.shouldLaunchPhotoGallery);
        gallery.pause();
        AppTestSupport.idle(600);
        // Preview keeps its camera in the private field mCamera; after the pause it must be null.
        java.lang.reflect.Field openCamera = Preview.class.getDeclaredField("mCamera");
        openCamera.setAccessible(true);
        assertNull("the paused screen holds no camera", openCamera.get(gallery.get().findViewById(R.id.preview)));
    }

    @Test
    public void aPicturesMenuSharesEditsAndDeletesAndTheCameraOpensWhenNoneIsLeft() throws Exception {
        ZombiePhotoListFragment list = launchWithPictures("2026-01-05_10-00-00_11");
        File picture = list.mAdapter.getItem(1);

        // A long press opens the same menu as the three-dot button; share passes the picture
        // folder as load_image and adds share_image, while edit passes it without share_image.
        list.onItemLongClick(list.mListView, row(list, 1), 1, 1);
        AppTestSupport.choose(R.id.action_share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(picture.toString(), share.getStringExtra("load_image"));
        assertTrue(share.hasExtra("share_image"));

        row(list, 1).findViewById(R.id.threeDotButton).performClick();
        AppTestSupport.choose(R.id.action_edit);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(picture.toString(), edit.getStringExtra("load_image"));
        assertFalse(edit.hasExtra("share_image"));

        row(list, 1).findViewById(R.id.threeDotButton).performClick();
        AppTestSupport.choose(R.id.action_delete);
        // Delete asks first; the folder stays until the dialog is answered yes.
        assertTrue(picture.exists());
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // After the delete only the rating row is left, and with no pictures the camera opens with
        // no extras.
        AppTestSupport.runUntil(() -> list.mAdapter.getCount() == 1);

        assertFalse(picture.exists());
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), camera.getComponent().getClassName());
        assertNull(camera.getExtras());
    }

    @Test
    public void storeButtonOpensTheNewestPictureOnTheStore() throws Exception {
        ZombiePhotoListFragment list = launchWithPictures("2026-01-05_10-00-00_11", "2026-03-01_09-30-00_42");

        home.findViewById(R.id.btn_store).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        // The store button passes the newest picture, at position 1, with show_store set.
        assertEquals(list.mAdapter.getItem(1).toString(), store.getStringExtra("load_image"));
        assertTrue(store.getStringExtra("load_image").contains("2026-03-01"));
        assertTrue(store.getBooleanExtra("show_store", false));

        NewPhotoActivity storeScreen = Robolectric.buildActivity(NewPhotoActivity.class, store).setup().get();
        AppTestSupport.idle(1000);
        ZombieEffectsHorizontalScrollView strip = storeScreen.findViewById(R.id.effects_scroll_view);
        // On the store screen the BuyAll tile is selected and scrolled so it lies wholly inside
        // the strip's visible width.
        View buyAll = AppTestSupport.tile(storeScreen, BuyAll.class);
        assertTrue(strip.getSelectedEffect() instanceof BuyAll);
        assertTrue(buyAll.getLeft() >= strip.getScrollX() && buyAll.getRight() <= strip.getScrollX() + strip.getWidth());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        launchWithPictures("2026-01-05_10-00-00_11");

        home.onBackPressed();
        // Back shows a dialog: no keeps the home screen open, and yes finishes it.
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
