/*
 * Enlarges pages about their centre as they move off, fading them out by one page of offset.
 */
package com.ixtelix.ui.transform.unused;

import android.view.View;

import com.ixtelix.ui.transform.ABaseTransformer;

public class ZoomOutTranformer extends ABaseTransformer{
	
	@Override
	protected void onTransform(View view, float position) {
		final float scale = 1 + Math.abs(position);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		final float alpha;
		if (position < -1f || position > 1f) {
			alpha = 0f;
		} else {
			// Alpha works out to 1 - |position|; for example, position 0.25 gives scale 1.25 and
			// alpha 0.75.
			alpha = 1f - (scale - 1f);
		}
		if (alpha >= 0 && alpha <= 1) {
			view.setAlpha(alpha);
		}
		if (position == -1f) {
			view.setTranslationX(view.getWidth() * -1);
		}
	}

}
