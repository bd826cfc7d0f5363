package ly.appt.newphoto;

import android.app.Fragment;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import brivador.cam.zombiecamera.R;

/**
 * Base of the photo screens. The photo views are square and centred: their side is the height
 * left for the picture between the screen's bars, never less than the screen's width, so on a
 * tall screen they are wider than the screen by equal parts on each side.
 */
public class LargeViewFragment extends Fragment {

	public void scaleLargeView(View view) {
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		int bars = r.getDimensionPixelSize(R.dimen.top_bar_height) + r.getDimensionPixelSize(R.dimen.bottom_bar_height);
		int side = Math.max(metrics.widthPixels, metrics.heightPixels - bars);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = side;
		params.height = side;
		view.setLayoutParams(params);
	}

	/**
	 * The renderer's views take the same square as the photo.
	 */
	public void scaleBlazarView(View view) {
		scaleLargeView(view);
	}
}
