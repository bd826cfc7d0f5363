/*
 * Shows one effect as a square tile: its image, its title and a lock badge when it is not yet
 * owned. Child views are looked up lazily by init() on the first setEffect or setOnClickListener
 * call, so the other setters only work after one of those has run. The effect is kept both in
 * mEffect, which drives update and the badge, and as the view tag, which getEffect returns. Clicks
 * reach the overlay child and are passed on as clicks on the tile, and the selected flag is only
 * stored here, not drawn.
 */
package brivador.zombies.zombiecamera.effectpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.model.ZombieEffect;
import brivador.zombies.zombiecamera.model.ZombieFreeEffectException;

import com.nineoldandroids.view.ViewHelper;

public class ZombieEffectView extends RelativeLayout {
	private static final String TAG = ZombieEffectView.class.getSimpleName();

	private static final float DEFAULT_SCALE = 1.0f;
	private static final float SCALE = 0.0f;
	private static final int SELECTED_COLOR = Color.parseColor("#c00a09");

	private ZombieEffect mEffect;

	private boolean mSelected = false;

	ImageView mEffectImage;
	ImageView mEffectImageBadge;
	ImageView mEffectImageBadgeTopLeft;
	TextView mEffectText;
	TextView mEffectTextCenter;
	View mOverlay;

	public ZombieEffectView(Context context) {
		super(context);
	}

	public ZombieEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZombieEffectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		// Resets the tile to full size right after inflation, in both directions.
		ViewHelper.setScaleX(this, DEFAULT_SCALE);
		ViewHelper.setScaleY(this, DEFAULT_SCALE);
	}

	/**
	 * Lookups run only while the image, title or overlay is still null, so repeated calls are
	 * cheap; the badge and centre-text views are not part of that check.
	 */
	private void init() {
		if (mEffectImage == null || mEffectText == null || mOverlay == null) {
			mEffectImage = (ImageView) findViewById(R.id.effect_image);
			mEffectImageBadge = (ImageView) findViewById(R.id.effect_image_badge);
			mEffectImageBadgeTopLeft = (ImageView) findViewById(R.id.effect_image_badge_topleft);
			mEffectText = (TextView) findViewById(R.id.effect_text);
			mEffectTextCenter = (TextView) findViewById(R.id.effect_text_center);

			mOverlay = findViewById(R.id.overlay);
		}
	}

	/**
	 * Reads the tag set in setEffect, so it is null until a non-null effect has been given.
	 */
	public ZombieEffect getEffect() {
		return (ZombieEffect) getTag();
	}

	/**
	 * A null listener is ignored, so whatever listener the overlay already has stays in place.
	 */
	public void setOnClickListener(final View.OnClickListener onClickListener) {
		if (onClickListener != null) {
			init();

			// Clicks land on the overlay but are reported as clicks on this view
			mOverlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickListener.onClick(ZombieEffectView.this);
				}
			});
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square view: the height spec is used for both dimensions
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * A null effect leaves the tile showing whatever it showed before. The title colour is forced
	 * back to white, which undoes any earlier setEffectTextColorAndTypeface call.
	 */
	public void setEffect(ZombieEffect effect) {
		if (effect != null) {
			init();

			mEffect = effect;

			mEffectImage.setImageResource(effect.getImageResource());
			mEffectText.setText(effect.getTitle());
			mEffectText.setTextColor(Color.WHITE);

			updateEffectImageBadge();

			// Stored last so getEffect and the strip's lookups see the same object as mEffect.
			setTag(effect);
		}
	}

	/**
	 * Needs a prior setEffect with a non-null effect, since mEffect and the child views come from
	 * it; the title colour is left as it is.
	 */
	public void update() {
		ZombieEffect effect = mEffect;

		mEffectImage.setImageResource(effect.getImageResource());
		mEffectText.setText(effect.getTitle());

		updateEffectImageBadge();
	}

	/**
	 * The badge is hidden when the effect is free, already bought, or everything was bought.
	 * Otherwise the main badge is shown, except in gen mode 10, where the top-left badge is shown
	 * instead.
	 */
	public void updateEffectImageBadge() {
		ZombieEffect effect = mEffect;
		
		// isCrossEffect returns false, so the purchase check below is what runs.
		if(this.isCrossEffect()) {
			updateCrossEffectImageBadge();
		}
		else {
			if (mEffect.isFree() || isPurchased(effect) || ZombieALAppController.didPurchaseAll()) {
				mEffectImageBadge.setVisibility(View.GONE);
				mEffectImageBadgeTopLeft.setVisibility(View.GONE);
			}
			else {
				mEffectImageBadge.setVisibility(View.VISIBLE);
				if(ZombieALAppController.getGenMode() == 10) {
					mEffectImageBadge.setVisibility(View.GONE);
					mEffectImageBadgeTopLeft.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public void updateCrossEffectImageBadge() {
		if(ApptlyApplication.isAmazonApp()) {
			ApptlyApplication
					.context()
					.getSharedPreferences(
							ZombieALAppController.getAmazonSharedPreferenceName(),
							Context.MODE_PRIVATE);
		}
	}
	
	private boolean isCrossEffect() {
		return false;
	}

	/**
	 * An effect whose isPurchased throws ZombieFreeEffectException counts as purchased, so it gets
	 * no badge.
	 */
	public static final boolean isPurchased(ZombieEffect effect) {
		try {
			return effect.isPurchased();
		} catch (ZombieFreeEffectException e) {
			return true;
		}
	}

	/**
	 * Only records the flag; the strip reads it back through isEffectSelected to find the current
	 * choice.
	 */
	public void setEffectSelected(boolean selected) {
		if (mSelected != selected) {
			mSelected = selected;
		}
	}
	
	public boolean isEffectSelected() {
		return mSelected;
	}

	public void setEffectButtonImage(int resId) {
		mEffectImage.setImageResource(resId);
	}

	public void setEffectTextColorAndTypeface(int color, int typeface) {
		mEffectText.setTextColor(color);
		mEffectText.setTypeface(null, typeface);
	}

	/**
	 * The bottom title is made INVISIBLE rather than GONE, so it still takes its space in the
	 * layout.
	 */
	public void setCenterText(final String text) {
		mEffectText.setVisibility(View.INVISIBLE);
		mEffectTextCenter.setVisibility(View.VISIBLE);
		mEffectTextCenter.setText(text);
	}

	/**
	 * Shows the badge whatever the purchase state; the next updateEffectImageBadge call may hide
	 * it again.
	 */
	public void setBadgeImage(int resId) {
		mEffectImageBadge.setVisibility(View.VISIBLE);
		mEffectImageBadge.setImageResource(resId);
	}
}
