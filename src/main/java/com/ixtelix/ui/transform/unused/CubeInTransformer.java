/*
 * Turns each page about a vertical axis, 90 degrees per page of offset, hinged on the edge facing
 * the centred page.
 */
package com.ixtelix.ui.transform.unused;

import android.view.View;

import com.ixtelix.ui.transform.ABaseTransformer;

public class CubeInTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position > 0 ? 0 : view.getWidth());
		view.setPivotY(0);
		view.setRotationY(-90f * position);
}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

}
