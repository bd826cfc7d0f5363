/*
 * Holds a horizontal strip of effect tiles and tracks which one is chosen. addEffects finds the
 * LinearLayout container, inflates one tile per effect and gives every tile the same click
 * listener. A click goes to the outside listener first, and unless it returns false the tile is
 * marked selected and the strip scrolls to centre it. The selection lives in each tile's flag, so
 * the getters scan the container's children.
 */
package brivador.zombies.zombiecamera.effectpicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.model.ZombieEffect;

public class ZombieEffectsHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = ZombieEffectsHorizontalScrollView.class.getSimpleName();
	
	/**
	 * Return true, or set no listener, to let the strip select the clicked effect; false leaves
	 * the selection as it was.
	 */
	public interface OnEffectClickListener {
		public boolean onEffectClick(ZombieEffect effect, ZombieEffectView view);
	}
	
	private OnEffectClickListener mOnEffectClickListener;
	private ZombieEffect [] mEffects;
	
	private LinearLayout mContainer;
	
	private final View.OnClickListener mOnClickListener = new EffectClickListener();
	
	public ZombieEffectsHorizontalScrollView(Context context) {
		super(context);
	}

	public ZombieEffectsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZombieEffectsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnEffectClickListener(OnEffectClickListener onEffectClickListener) {
		mOnEffectClickListener = onEffectClickListener;
	}
	
	public ZombieEffect[] getEffects() {
		return mEffects;
	}
	
	public LinearLayout getContainer() {
		return mContainer;
	}
	
	/**
	 * The container is found on the first call and cached, and later calls just clear it. It is
	 * either the first child, or the first LinearLayout inside a first child that must then be a
	 * FrameLayout.
	 */
	public void addEffects(ZombieEffect[] effects) {
		mEffects = effects;

		if (mContainer != null) {
			mContainer.removeAllViews();
		}
		else {
			if(!(getChildAt(0) instanceof LinearLayout)) {
				FrameLayout f = (FrameLayout)getChildAt(0);
				
				for(int i = 0; i < f.getChildCount(); i++) {
					View v = f.getChildAt(i);
					if(v instanceof LinearLayout) {
						mContainer = (LinearLayout) v;
						break;
					}
				}
			}
			else {
				mContainer = (LinearLayout) getChildAt(0);
			}
		}
		
		for(ZombieEffect effect : effects) {
			// Inflated with attachToRoot false so the container supplies the layout params, then
			// added by hand below.
			ZombieEffectView effectView = (ZombieEffectView) LayoutInflater.from(getContext()).inflate(R.layout.row_effect, mContainer, false);
			effectView.setEffect(effect);
			effectView.setOnClickListener(mOnClickListener);
			mContainer.addView(effectView);
		}
	}

	/**
	 * Returns the effect of the first tile whose flag is set, or null when there are no tiles or
	 * none is selected.
	 */
	public ZombieEffect getSelectedEffect() {
		ZombieEffect effect = null;
		
		if(mContainer == null || mContainer.getChildCount() <= 0) return effect;
		
		for(int i = 0; i < mContainer.getChildCount(); i++) {
			ZombieEffectView view = (ZombieEffectView) mContainer.getChildAt(i);
			if(view != null && view.isEffectSelected()) {
				return view.getEffect();
			}
		}
		
		return effect;
	}

	/**
	 * Same scan as getSelectedEffect, but returns the child position, or -1.
	 */
	public int getSelectedEffectIndex() {
		if(mContainer == null || mContainer.getChildCount() <= 0) return -1;
		
		for(int i = 0; i < mContainer.getChildCount(); i++) {
			ZombieEffectView view = (ZombieEffectView) mContainer.getChildAt(i);
			if(view != null && view.isEffectSelected()) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * The selected flag is set only on the tile holding this very object, compared with ==. The
	 * scroll target is matched by getEffectMode(true) instead, and with no break the last matching
	 * tile wins.
	 */
	public void setSelectedEffect(ZombieEffect effect) {
		if(mContainer == null || effect == null || mContainer.getChildCount() <= 0) return;
		
		View selectedView = null;
		
		for(int i = 0; i < mContainer.getChildCount(); i++) {
			ZombieEffectView view = (ZombieEffectView) mContainer.getChildAt(i);
			
			if(view != null) {
				view.setEffectSelected(effect == view.getEffect());
				if(effect.getEffectMode(true) == view.getEffect().getEffectMode(true))
					selectedView = view;
			}
		}
		
		if (selectedView != null) {
			final View v = selectedView;
			
			// The Handler is bound to the calling thread's looper. Posting runs the scroll after
			// pending layout, so getLeft and getRight are current.
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Center the selected view horizontally
					ZombieEffectsHorizontalScrollView.this.smoothScrollTo((v.getLeft() + v.getRight()) / 2 - ZombieEffectsHorizontalScrollView.this.getWidth() / 2, 0);
				}
				
			});
		}
	}
	
	/**
	 * The View argument is not used; this simply defers to setSelectedEffect(effect).
	 */
	public void setSelectedEffect(ZombieEffect effect, View v) {
		setSelectedEffect(effect);
	}
	
	/**
	 * Needs addEffects to have run first, so that mContainer is set.
	 */
	public void update() {
		for(int i = 0; i < mContainer.getChildCount(); i++) {
			ZombieEffectView view = (ZombieEffectView) mContainer.getChildAt(i);
			if(view != null) {
				view.update();
			}
		}
	}
	
	class EffectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ZombieEffectView view = (ZombieEffectView) v;
			boolean ret = true;
			
			if(mOnEffectClickListener != null) {
				ret = mOnEffectClickListener.onEffectClick(view.getEffect(), view);
			}
			
			if(ret) {
				setSelectedEffect(view.getEffect(), v);
			}
		}
	}
}
