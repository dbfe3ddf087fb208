/*
 * Binds grid cells that carry a count badge: type 4 is plain and type 5 adds a remove button.
 * BadgeHelper.BadgeLoadTask loads the count into the badge TextView while the icon loads through
 * the base helpers.
 */
package com.ixtelix.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.BadgeHelper;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.activities.MainActivity;

public class BadgeViewHolder extends BaseViewHolder {
	private TextView badgeCount;

	public BadgeViewHolder(View itemView, int viewType, ItemActionListener listener, int sectionNum, int spanCount) {
		super(itemView, viewType, listener, sectionNum);
		// enable click
		clickable = true;

		// attach on click listener on the x version
		if (viewType == 5) {
			closeIcon = (ImageView) itemView.findViewById(R.id.icon_x);
			closeIcon.setOnClickListener(clickListener);
		}
		
		newBadge = (ImageView) itemView.findViewById(R.id.icon_new);
		badgeCount = (TextView) itemView.findViewById(R.id.badge_count_container);
		
		// set small badges
		if ((sectionNum == -2 && spanCount == 5) || AppGridLayout.getColumns() == 5) {
			badgeCount.setBackgroundResource(R.drawable.bg_badge_small);
			badgeCount.setTextSize(12);
		}
	}

	@Override
	public void bindSection(AppCell itemGroup, AppItem item) {
		super.bindSection(itemGroup, item);
		bindItem(item);
	}

	@Override
	public void bindItem(AppItem item) {
		super.bindItem(item);

		switch (getItemViewType()) {
		// Case 5 has no break and falls into case 4, so the remove-button variant also loads its
		// count and icon.
		case 5:
			if (closeIcon != null)
				closeIcon.setVisibility(MainActivity.editMode ? View.VISIBLE : View.GONE);
			// hide the new badge on the x version
			newBadge.setVisibility(View.INVISIBLE);
		case 4: {
			// load the badge count and the icon
			if (icon != null) {
				new BadgeHelper.BadgeLoadTask(badgeCount, item, false).execute();
				if (item.isMarket || item.isAppEntry)
					loadIcon(itemView.getContext(), item);
				else
					loadRoundedIcon(itemView.getContext(), item, cornerRadius, strokeWidth);
			}

			break;
		}
		}
	}
}
