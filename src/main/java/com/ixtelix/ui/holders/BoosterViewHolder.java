/*
 * Wraps a CustomBoosterView that is itself the cell view. It is initialized once when the holder
 * is built, refreshed with update() on each section bind, and told to startBoost with the label
 * after the base click handling.
 */
package com.ixtelix.ui.holders;

import android.view.View;

import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.customviews.CustomBoosterView;

public class BoosterViewHolder extends BaseViewHolder {
	private CustomBoosterView boosterView;

	public BoosterViewHolder(View itemView, int viewType, ItemActionListener listener, int sectionNum) {
		super(itemView, viewType, listener, sectionNum);
		boosterView = (CustomBoosterView) itemView;
		boosterView.initialize();
		clickable = true;
	}

	@Override
	public void bindSection(AppCell itemGroup, AppItem item) {
		super.bindSection(itemGroup, item);
		boosterView.update();
	}

	@Override
	void onItemClick(View view, int viewType) {
		super.onItemClick(view, viewType);
		boosterView.startBoost(label);
	}
}
