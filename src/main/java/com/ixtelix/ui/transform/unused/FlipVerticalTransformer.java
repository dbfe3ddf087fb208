/*
 * Flips each page about its horizontal centre line, 180 degrees per page of offset, hiding it once
 * it is more than half a page away.
 */
package com.ixtelix.ui.transform.unused;

import android.view.View;

import com.ixtelix.ui.transform.ABaseTransformer;

public class FlipVerticalTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		final float rotation = -180f * position;
		view.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationX(rotation);
	}

}
