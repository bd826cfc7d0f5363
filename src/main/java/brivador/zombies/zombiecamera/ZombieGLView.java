package brivador.zombies.zombiecamera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import brivador.zombies.zombiecamera.blazar.ZombieModel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The effects screen's OpenGL ES 2 surface: every frame is drawn by the model, and touches go to
 * the model's gesture handlers.
 */
public class ZombieGLView extends GLSurfaceView {

	private ZombieModel mModel;

	public ZombieGLView(Context context) {
		super(context);
	}

	public ZombieGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initRenderer(final ZombieModel model) {
		mModel = model;
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			private int mWidth;
			private int mHeight;

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				mWidth = width;
				mHeight = height;
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				model.render(getContext(), gl, mWidth, mHeight);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mModel.handleAction(getContext(), event, getWidth(), getHeight());
		mModel.handlePanGesture(event);
		mModel.handleRotationGesture(event);
		mModel.handleScaleGesture(event);
		return true;
	}
}
