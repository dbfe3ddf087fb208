/*
 * Keeps pages right of the centre fixed in place, so the centred page slides away over them.
 */
package com.ixtelix.ui.transform.unused;

import android.view.View;

import com.ixtelix.ui.transform.ABaseTransformer;

public class StackTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);

	}

}
