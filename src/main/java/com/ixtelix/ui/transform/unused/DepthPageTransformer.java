/*
 * Resets offset and scale for pages at or left of the centre, while a page coming in from the
 * right is held in place, fades and shrinks toward 75% size.
 */
package com.ixtelix.ui.transform.unused;

import android.view.View;

import com.ixtelix.ui.transform.ABaseTransformer;

public class DepthPageTransformer extends ABaseTransformer {
	private static final float MIN_SCALE = 0.75f;
	
	@Override
	protected void onTransform(View view, float position) {
		if (position <= 0f) {
			view.setTranslationX(0f);
			view.setScaleX(1f);
			view.setScaleY(1f);
		} else if (position <= 1f) {
			// Example: position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875 scale and alpha 0.5.
			final float scaleFactor = MIN_SCALE
					+ (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setAlpha(1 - position);
			view.setPivotY(0.5f * view.getHeight());
			view.setTranslationX(view.getWidth() * -position);
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

}
