package brivador.zombies.zombiecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity, as a user does, and prints the screen that shows
 * after the splash. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity shown = AppTestSupport.launchHome().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(NewPhotoActivity.class, next).setup().get();
            AppTestSupport.idle(1000);
        }
        Fragment fragment = shown.getFragmentManager().findFragmentById(android.R.id.content);
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " showing " + fragment.getClass().getSimpleName());
    }
}
