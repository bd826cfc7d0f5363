/*
 * Draws an overlay showing part of a snapshot of an ImageView around a point, with a reticule and
 * a zoom frame on top. setPreviewImage must run first: it captures the snapshot and computes the
 * overlay position after layout. attachTo then moves the overlay there, centres it on a gesture
 * view and makes it visible. onDraw copies a region the size of the overlay from the snapshot, and
 * release hides the overlay and moves it off screen.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import brivador.cam.zombiecamera.R;

import com.nineoldandroids.view.ViewHelper;

/**
 * A FrameLayout that shows a magnified part of the preview image around a
 * point, with a reticule and a zoom frame drawn on top.
 */
public class LoupeView extends FrameLayout {
    private static final String TAG = LoupeView.class.getSimpleName();

    private Bitmap mZoomFrame;
    private Bitmap mBitmap;
    private Bitmap mReticule;
    /**
     * Centre of the region to show, in snapshot coordinates; set by attachTo and read by onDraw.
     */
    private Point mPoint;
    private int mLeft = 0;
    private int mTop = 0;
    /**
     * Resource id of the reticule last decoded. It starts at 0, so the first attachTo always
     * decodes.
     */
    private int mResId;

    public LoupeView(Context context) {
        super(context);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default; without this the overlay would never paint.
        this.setWillNotDraw(false);
        mZoomFrame = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom);
    }

    public void setPreviewImage(final Bitmap b, final ImageView imageView) {
        if (imageView != null) {
            // Posted so the code runs after the ImageView has been measured.
            imageView.post(new Runnable() {

                public void run() {
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();

                        // mTop is 66 dp, for example 132 px at density 2.0. mLeft is half the
                        // ImageView's overflow past the screen width: a 1200 px view on a 1080 px
                        // screen gives 60.
                        mTop = (int) (11.0f * 6.0f * metrics.density);
                        mLeft = (imageView.getMeasuredWidth() - metrics.widthPixels) / 2;
                        // An unmeasured view leaves mBitmap as it was, possibly null, which makes
                        // onDraw draw nothing.
                        if (imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                            mBitmap = Bitmap.createBitmap(imageView.getWidth(),
                                    imageView.getHeight(), Bitmap.Config.RGB_565);
                            Canvas c = new Canvas(mBitmap);
                            imageView.draw(c);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void attachTo(View mFingerGestureBorder, int resId) {
        // Uses the mLeft and mTop from the last setPreviewImage; before that they are 0.
        ViewHelper.setX(this, mLeft);
        ViewHelper.setY(this, mTop);
        mPoint = new Point();
        // The region is centred on the middle of the gesture view.
        mPoint.x = (int) ViewHelper.getX(mFingerGestureBorder)
                + mFingerGestureBorder.getWidth() / 2;
        mPoint.y = (int) ViewHelper.getY(mFingerGestureBorder)
                + mFingerGestureBorder.getHeight() / 2;
        if (mResId != resId) {
            mReticule = BitmapFactory.decodeResource(getResources(), resId);
            mResId = resId;
        }

        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void release() {
        setVisibility(View.INVISIBLE);
        // Moves the overlay left and up by its own size, so it sits fully off screen.
        ViewHelper.setX(this, -getMeasuredWidth());
        ViewHelper.setY(this, -getMeasuredHeight());
    }

    protected void onDraw(Canvas canvas) {
        // Nothing at all is drawn until the snapshot, the frame and a reticule all exist.
        if (mBitmap != null && mZoomFrame != null && mReticule != null) {
            Rect bounds = new Rect(0, 0, super.getMeasuredWidth(), super.getMeasuredHeight());
            switch (super.getVisibility()) {
                case View.VISIBLE:
                    Rect src = new Rect();
                    src.left = mPoint.x - super.getMeasuredWidth() / 2;
                    src.right = mPoint.x + super.getMeasuredWidth() / 2;
                    src.top = mPoint.y - super.getMeasuredHeight() / 2;
                    src.bottom = mPoint.y + super.getMeasuredHeight() / 2;
                    // Shift the source rect back inside the bitmap and move the
                    // reticule by the same amount
                    int xVector = 0;
                    if (src.left < 0) {
                        xVector = src.left;
                    } else if (src.right > mBitmap.getWidth()) {
                        xVector = src.right - mBitmap.getWidth();
                    }
                    src.left -= xVector;
                    src.right -= xVector;

                    int yVector = 0;
                    if (src.top < 0) {
                        yVector = src.top;
                    } else if (src.bottom > mBitmap.getHeight()) {
                        yVector = src.bottom - mBitmap.getHeight();
                    }


                    src.top -= yVector;
                    src.bottom -= yVector;
                    // The source and destination rectangles are the same size, so the region is
                    // copied without scaling.
                    canvas.drawBitmap(mBitmap, src, bounds, null);
                    canvas.drawBitmap(mReticule, (bounds.width() - mReticule.getWidth()) / 2
                            + xVector, (bounds.height() - mReticule.getHeight())
                            / 2 + yVector, null);
                    // Drawn last, so the frame is stretched over the whole overlay above the image
                    // and the reticule.
                    canvas.drawBitmap(mZoomFrame, null, bounds, null);
                    break;
                default:
                    // When the view is not visible, its bounds are cleared to transparent.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.CLEAR));
                    paint.setColor(Color.TRANSPARENT);
                    paint.setAntiAlias(true);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawRect(bounds, paint);
                    break;
            }
        }
    }

}
