/*
 * View holder for offer cells inside a folder, bound by position type. Types 6 and 7 show an
 * AdItem's title and image and open it through AdItem.handleClick, while type 8 shows a fixed
 * "more" entry that opens InAppStoreActivity for the category stored in its tag. bindOffer starts
 * the fade-in animations and then ends any edit-mode animator through updateAnimation. onItemClick
 * acts on the offer field that bindOffer sets, so a click before binding passes null.
 */
package com.ixtelix.ui.holders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.AdManager.AdPlacement;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.ui.activities.InAppStoreActivity;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;

/**
 * Offer row inside a folder. Types 6 and 7 show offers and type 8 opens the store category.
 */
public class FolderOfferViewHolder extends BaseViewHolder {
	private AdItem offer;

	/**
	 * itemGroup must be set, because HomeDragHandler ignores drops on holders whose itemGroup is
	 * null.
	 */
	public FolderOfferViewHolder(View itemView, int viewType, ItemActionListener listener, AppCell itemGroup) {
		// -1 lays each folder item out as a full-width row.
		super(itemView, viewType, listener, -1);
		// we will require the section item for further
		// data binding later
		this.itemGroup = itemGroup;

		// initialize item properties
		switch (viewType) {
		case 6: // left
		case 7: // middle
			icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
			newBadge = (ImageView) itemView.findViewById(R.id.icon_new);
			break;
		}
	}

	@Override
	public void bindOffer(AdItem offer, int viewType, AdCategory category) {
		this.offer = offer;

		switch (viewType) {
		case 6: // left
			// Start delays of 200, 400 and 600 ms make the left, middle and right items appear in
			// that order.
			itemView.animate().alpha(1).setDuration(400).start();
			// These fades are only visible if the views start below full alpha.
			icon.animate().alpha(1).setStartDelay(200).setDuration(300).start();
			label.animate().alpha(1).setStartDelay(200).setDuration(300).start();
			bindItem(offer);
			break;

		case 7: // middle
			icon.animate().alpha(1).setStartDelay(400).setDuration(300).start();
			label.animate().alpha(1).setStartDelay(400).setDuration(300).start();
			itemView.animate().alpha(1).setDuration(400).start();
			bindItem(offer);
			break;

		case 8: // right, opens the store category
			// The "more" cell fades in over longer times than the two offer cells.
			itemView.animate().alpha(1).setDuration(700).start();
			icon.animate().alpha(1).setStartDelay(600).setDuration(500).start();
			label.animate().alpha(1).setStartDelay(600).setDuration(500).start();

			// A fixed label and icon replace any offer content left from earlier binds.
			label.setText(icon.getContext().getString(R.string.more));
			icon.setImageResource(R.drawable.ic_more);
			// Read back by onItemClick to open the store on this category.
			itemView.setTag(R.string.category_name, category);
			break;
		}

		// update the edit mode animation
		updateAnimation();
	}

	private void bindItem(AdItem offer) {
		// set the offer text
		label.setText(offer.getTitle());

		// load the offer image icon
		String imageUrl = offer.getImageUrl();
		// With no image URL the icon keeps whatever it showed before.
		if (imageUrl != null)
			Picasso.with(itemView.getContext())
				.load(Uri.parse(imageUrl))
				.transform(new RoundedPaletteTransformation(20, 5))
				.into(icon);
	}

	@Override
	void onItemClick(View view, int viewType) {
		// The base class's handling runs first, then the type-specific action.
		super.onItemClick(view, viewType);

		switch (viewType) {
		case 6:
		case 7:
			// handle the offer click
			AdItem.handleClick(view.getContext(), offer, AdPlacement.FOLDER);
			break;

		case 8:
			Intent intent = new Intent(view.getContext(), InAppStoreActivity.class);
			// Reads the category set by bindOffer; if this cell was never bound as type 8, the
			// extra is null.
			intent.putExtra("extraCategory", (AdCategory) view.getTag(R.string.category_name));
			// Lets the store activity start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
			break;
		}
	}

	@Override
	public void updateAnimation() {
		// A running edit-mode animator is ended and the view reset to its resting state. The
		// hardware layer is dropped first.
		if (animator != null) {
			itemView.setLayerType(View.LAYER_TYPE_NONE, null);
			animator.end();
			ViewAnimations.resetView(itemView);
		}
		// Always cleared, so no edit-mode animation outlives this call.
		animator = null;
	}
}
