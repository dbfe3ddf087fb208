/*
 * Shows the clock widget cell with clicks enabled. After the base section bind, each bind asks
 * ThemeManager for the URI of the ic_clock drawable and loads it with Picasso into the square
 * image view.
 */
package com.ixtelix.ui.holders;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.ui.customviews.SquareImageViewS;

public class ClockViewHolder extends BaseViewHolder {
	private ImageView clockIcon;

	public ClockViewHolder(View itemView, int viewType, ItemActionListener listener, int sectionNum) {
		super(itemView, viewType, listener, sectionNum);
		// enable click
		clickable = true;
		clockIcon = (SquareImageViewS) itemView.findViewById(R.id.sqare);
	}

	@Override
	public void bindSection(AppCell itemGroup, AppItem item) {
		super.bindSection(itemGroup, item);

		String uri = ThemeManager.getIconUri(R.drawable.ic_clock, itemView.getContext());
		Picasso.with(itemView.getContext())
			.load(Uri.parse(uri))
			.into(clockIcon);
	}
}
