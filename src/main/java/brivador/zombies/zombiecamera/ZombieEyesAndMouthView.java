package brivador.zombies.zombiecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import brivador.cam.zombiecamera.R;

import ly.appt.newphoto.LoupeView;

/**
 * Shows the photo with markers for the eyes and the mouth (and the ears while they are enabled)
 * that follow the finger dragging them; a loupe magnifies the photo under the dragged marker.
 * Points are the markers' centres in this view's pixels.
 */
public class ZombieEyesAndMouthView extends FrameLayout {

	private static final int LEFT_EYE = 0;
	private static final int RIGHT_EYE = 1;
	private static final int MOUTH = 2;
	private static final int LEFT_EAR = 3;
	private static final int RIGHT_EAR = 4;

	/** Where each feature usually is, as fractions of the view's width and height. */
	private static final float[][] START_POSITIONS = {
			{0.38f, 0.42f}, {0.62f, 0.42f}, {0.5f, 0.68f}, {0.22f, 0.48f}, {0.78f, 0.48f}};
	private static final int[] RETICULES = {
			R.drawable.reticule_left_eye, R.drawable.reticule_right_eye, R.drawable.reticule_mouth,
			R.drawable.reticule_ear, R.drawable.reticule_ear};

	private final ImageView mImageView;
	private final ImageView[] mMarkers = new ImageView[START_POSITIONS.length];
	private final Point[] mPoints = new Point[START_POSITIONS.length];
	private final LoupeView mLoupe;
	private int mDragged = -1;

	public ZombieEyesAndMouthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < mMarkers.length; i++) {
			mMarkers[i] = new ImageView(context);
			mMarkers[i].setImageResource(RETICULES[i]);
			addView(mMarkers[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		int loupeSize = (int) (120 * getResources().getDisplayMetrics().density);
		mLoupe = new LoupeView(context);
		mLoupe.setVisibility(View.INVISIBLE);
		addView(mLoupe, new LayoutParams(loupeSize, loupeSize));
		setEarsEnabled(false);
	}

	public void setPreviewImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
		mLoupe.setPreviewImage(bitmap, mImageView);
	}

	public void setEarsEnabled(boolean enabled) {
		mMarkers[LEFT_EAR].setVisibility(enabled ? View.VISIBLE : View.GONE);
		mMarkers[RIGHT_EAR].setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < mPoints.length; i++) {
			mPoints[i] = new Point((int) (START_POSITIONS[i][0] * w), (int) (START_POSITIONS[i][1] * h));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < mMarkers.length; i++) {
			placeMarker(i);
		}
	}

	private void placeMarker(int i) {
		if (mPoints[i] != null) {
			mMarkers[i].setX(mPoints[i].x - mMarkers[i].getWidth() / 2f);
			mMarkers[i].setY(mPoints[i].y - mMarkers[i].getHeight() / 2f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = Math.max(0, Math.min(getWidth(), (int) event.getX()));
		int y = Math.max(0, Math.min(getHeight(), (int) event.getY()));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDragged = nearestMarker(x, y);
				if (mDragged < 0) {
					return false;
				}
				// falls through: the marker jumps under the finger
			case MotionEvent.ACTION_MOVE:
				if (mDragged >= 0) {
					mPoints[mDragged].set(x, y);
					placeMarker(mDragged);
					mLoupe.attachTo(mMarkers[mDragged], RETICULES[mDragged]);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragged = -1;
				mLoupe.release();
				return true;
		}
		return false;
	}

	/** The visible marker within reach of the touch, the closest first; -1 when none is. */
	private int nearestMarker(int x, int y) {
		float reach = 48 * getResources().getDisplayMetrics().density;
		int nearest = -1;
		double nearestDistance = reach * reach;
		for (int i = 0; i < mMarkers.length; i++) {
			if (mMarkers[i].getVisibility() == View.VISIBLE && mPoints[i] != null) {
				double d = Math.pow(mPoints[i].x - x, 2) + Math.pow(mPoints[i].y - y, 2);
				if (d <= nearestDistance) {
					nearestDistance = d;
					nearest = i;
				}
			}
		}
		return nearest;
	}

	public Point getLeftEyePoint() {
		return new Point(mPoints[LEFT_EYE]);
	}

	public Point getRightEyePoint() {
		return new Point(mPoints[RIGHT_EYE]);
	}

	public Point getMouthPoint() {
		return new Point(mPoints[MOUTH]);
	}

	public Point getLeftEarPoint() {
		return mMarkers[LEFT_EAR].getVisibility() == View.VISIBLE ? new Point(mPoints[LEFT_EAR]) : null;
	}

	public Point getRightEarPoint() {
		return mMarkers[RIGHT_EAR].getVisibility() == View.VISIBLE ? new Point(mPoints[RIGHT_EAR]) : null;
	}
}
