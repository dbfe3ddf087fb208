/*
 * Base RecyclerView holder for launcher grid cells. It finds the label, icon and remove button by
 * view type, sizes the cell for its section, and keeps an edit-mode animator in step with
 * MainActivity.editMode. Binding goes from bindSection to bindItem, which fills regular types and
 * leaves other types to subclasses. A tap plays a short press animation, then onItemClick finds
 * the tapped AppItem in itemGroup and reports a launch or package click to the ItemActionListener.
 * A remove-button tap instead reports a removal and records a pending cell on MainActivity.
 */
package com.ixtelix.ui.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.analytics.AnalyticsTracker;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.adapters.AppsAdapter;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;

import java.util.ArrayList;
import java.util.Random;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	/**
	 * These are static, so one value serves every holder; they are read at each rounded icon load.
	 */
	public static int cornerRadius;
	public static int strokeWidth;

	// -1 lays the item out as a full-width row, -2 keeps the inflated size
	private int sectionNum;
	/**
	 * Subclasses set this to true for their cells; it is only exposed through isClickable.
	 */
	boolean clickable;

	private String editAnimationKey;
	/**
	 * prepareAnimation creates this once per holder, and updateAnimation starts or ends it as edit
	 * mode changes.
	 */
	public Animator animator;
	public AppCell itemGroup;

	public ImageView icon;
	public TextView label;
	public ImageView closeIcon;
	public ItemActionListener listener;
	public ImageView newBadge;
	// the themes badge this holder added, if any; a later bind or the click removes it
	private ImageView themesBadge;

	public interface ItemActionListener {
		void onPackageClicked(String packageName);

		void onPackageLaunched(String packageName);

		void onPackageRemoved(String packageName);

		void onPositionChanged(int position);

		void onPositionSelected(int position);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Remove-button taps go to onIconClick. Other taps need the view's context to be
			// MainActivity. Folders (type 3) react even in edit mode, and full-width rows (section
			// -1) react even while the activity is busy.
			if (view.getId() == R.id.icon_x)
				onIconClick(view);
			else {
				MainActivity context = (MainActivity) view.getContext();
				int viewType = getItemViewType();

				// in edit mode only folders react to clicks
				if (!MainActivity.editMode || viewType == 3) {
					if (sectionNum == -1 || !context.isBusy())
						animateClick(view, viewType);
				}
			}
		}
	};

	public BaseViewHolder(View itemView, int viewType, ItemActionListener listener, int sectionNum) {
		super(itemView);
		this.listener = listener;
		// set holder itemView tag
		itemView.setTag(R.string.tagViewHolder, this);

		// get the edit animation 
		editAnimationKey = itemView.getContext().getString(R.string.key_edit_animation);
		this.sectionNum = sectionNum;
		// prepare view animation
		prepareAnimation(getAdapterPosition());
		
		// set item view layout params
		applyLayoutParams(sectionNum);

		// attach click listener
		itemView.setOnClickListener(clickListener);

		// Type 0 skips all lookups, so label and icon stay null for empty cells.
		if (viewType == 0) { // empty cell
			itemView.setSoundEffectsEnabled(false);
		} else {
			label = (TextView) itemView.findViewById(R.id.item_app_label);

			switch (viewType) {
			case 2: // regular item with remove button
				icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
				newBadge = (ImageView) itemView.findViewById(R.id.icon_new);
				closeIcon = (ImageView) itemView.findViewById(R.id.icon_x);
				closeIcon.setOnClickListener(clickListener);
				break;
			default:
				icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
				break;
			}
		}
	}

	public void bindOffer(AdItem offer, int viewType, AdCategory category) {
		// nothing to implement here
	}

	public void bindSection(AppCell itemGroup) {
		bindSection(itemGroup, null);
	}

	public void bindSection(AppCell itemGroup, AppItem item) {
		this.itemGroup = itemGroup;
		bindItem(item);
	}

	public void bindItem(AppItem item) {
		// prepare view animation
		prepareAnimation(getAdapterPosition());
		final int itemViewType = getItemViewType();

		// set viewType in item view as a tag
		itemView.setTag(R.string.tagItemViewType, itemViewType);
		
		// skip empty cells and folders
		switch (itemViewType) {
			// Empty cells and folders stop here. A null item, as bindSection(AppCell) passes, is
			// only safe for these two types.
			case 0:
			case 3:
				return;
		}

		if (label != null) {
			label.setText(item.label);
			label.setTextColor(ThemeManager.iconLabelColor);
		}

		Context context = itemView.getContext();
		boolean regularItem;
		// Only types 1 and 2 load their icon here; badges, widgets and other types load their own
		// in a subclass.
		switch (itemViewType) {
			case 1:
				regularItem = true;
				break;
			case 2:
				if (closeIcon != null)
					closeIcon.setVisibility(MainActivity.editMode ? View.VISIBLE : View.GONE);
				if (item.isNew)
					newBadge.setVisibility(View.VISIBLE);
				else
					newBadge.setVisibility(View.GONE);
				regularItem = true;
				break;
			default:
				// other view types load their own content
				regularItem = false;
				break;
		}

		if (regularItem) {
			// get the icon if available
			if (item.label != null) {
				// Market and app entries load their icon unchanged; all others get
				// RoundedPaletteTransformation with the shared radius and stroke width.
				if (item.isMarket || item.isAppEntry)
					loadIcon(context, item);
				else if (icon != null)
					loadRoundedIcon(context, item, cornerRadius, strokeWidth);
			}

			// show the themes badge; one added by an earlier bind of this holder goes first
			removeThemesBadge();
			// The match uses the English string of appThemes, so it does not depend on the device
			// language.
			if (item.packageName.equals(LauncherUtils.getStringInEnglish(R.string.appThemes))) {
				if (item.isNew) {
					ImageView badgeImageView = new ImageView(itemView.getContext());
					// Every constraint points at the icon's id, so the badge is placed relative to
					// the app icon. The left and top padding only offset the image from that
					// anchor.
					ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
					int iconId = itemView.findViewById(R.id.item_app_icon).getId();
					params.bottomToTop = iconId;
					params.leftToLeft = iconId;
					params.rightToLeft = iconId;
					params.topToTop = iconId;
					
					int padding = itemView.getResources().getDimensionPixelSize(R.dimen.badge_x_padding);
					badgeImageView.setPadding(padding, padding, 0, 0);
					badgeImageView.setImageResource(R.drawable.ic_badge_theme);
		
					ViewGroup rootView = (ViewGroup) itemView;
					rootView.addView(badgeImageView, params);	
					themesBadge = badgeImageView;
				}
			}
		}
		
		// update the remove button data
		if (closeIcon != null) {
			// onIconClick reads these tags back: the package to report as removed and the adapter
			// position for the pending cell point.
			String packageName = item.packageName;
			closeIcon.setTag(R.string.tagPackageName, packageName);
			closeIcon.setTag(R.string.tagPositionNum, getAdapterPosition());
		}
		
	}

	private void removeThemesBadge() {
		if (themesBadge != null) {
			((ViewGroup) itemView).removeView(themesBadge);
			themesBadge = null;
		}
	}

	void loadIcon(Context context, AppItem item) {
		Picasso.with(context)
			.load(Uri.parse(item.iconUri))
			.into(icon);
	}

	void loadRoundedIcon(Context context, AppItem item, int cornerRadius, int strokeWidth) {
		Picasso.with(context)
			.load(Uri.parse(item.iconUri))
			.transform(new RoundedPaletteTransformation(cornerRadius, strokeWidth))
			.into(icon);
	}

	private void applyLayoutParams(int sectionNum) {
		// set the item height and width dynamically
		if (itemView != null && sectionNum != -2) {
			RecyclerView.LayoutParams layoutParams = null;

			switch (sectionNum) {
			case -1:
				layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AppGridLayout.getRowHeight());
				break;

			default:
				layoutParams = new RecyclerView.LayoutParams(AppGridLayout.getItemWidth(), AppGridLayout.getItemHeight());
			}

			itemView.setLayoutParams(layoutParams);
		}
	}

	private void prepareAnimation(int position) {
		// The animator is built once, from the stored edit animation choice (default 0) and the
		// position at creation; later calls only update its state.
		if (animator == null) {
			int editAnimation = PreferenceStore.getIntPreferenceByKey(editAnimationKey, 0);
			animator = ViewAnimations.createAnimator(itemView, editAnimation, position);
		}

		updateAnimation();
	}
	
	/**
	 * update the animation state here when  in edit mode or not.
	 */
	public void updateAnimation() {
		if (MainActivity.editMode) {
			if (!animator.isStarted())
				animator.start();
		} else {
			// Types 2 and 5 are the ones with a remove button, which is hidden whenever edit mode
			// is off.
			if (getItemViewType() == 2 || getItemViewType() == 5)
				closeIcon.setVisibility(View.GONE);

			// Leaving edit mode drops the layer type and ends the animator; resetView then returns
			// the view to its resting state.
			itemView.setLayerType(View.LAYER_TYPE_NONE, null);
			animator.end();
			ViewAnimations.resetView(itemView);
		}
	}

	/**
	 * When the close button is clicked on an item view holder.
	 * @param view
	 */
	private void onIconClick(View view) {
		try {
			// The package and position come from the tags written in bindItem, not from the
			// current adapter state.
			String packageName = (String)view.getTag(R.string.tagPackageName);
			listener.onPackageRemoved(packageName);
			
			RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) itemView.getTag(R.string.tagAdapter);
			if (adapter != null && adapter instanceof AdapterSection) {
				int itemPosition = (int)view.getTag(R.string.tagPositionNum);
				// For section adapters, the page index of the section's item list and the tapped
				// position form the pending cell point kept on MainActivity.
				int sectionNumber = MyApplication.getPageIndex(((AdapterSection)adapter).items);
				MainActivity.pendingCellPoint = new Point(sectionNumber, itemPosition);
			}
		} catch (IndexOutOfBoundsException e) {
			LauncherUtils.showCustomToast(view.getContext(), "Error occurred, please try later");
		}
	}

	private void animateClick(final View view, final int viewType) {
		view.animate()
			.scaleX(0.9f)
			.scaleY(0.9f)
			.setDuration(30)
			.start();
		
		// A second call on the same ViewPropertyAnimator adds a fade to half alpha and an end
		// listener. onItemClick runs only when this 30 ms press animation finishes.
		view.animate()
			.scaleX(0.9f)
			.scaleY(0.9f)
			.alpha(0.5f)
			.setDuration(30)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onItemClick(view, viewType);
				}
			}).start();
	}
	
	/**
	 * When regular item views are clicked
	 * @param view
	 * @param viewType
	 */
	void onItemClick(View view, int viewType) {
		
		// search results carry their position in the view tag
		boolean fromSearch = view.getTag(R.string.tagAdapter) instanceof AppsAdapter;
		
		// The end listener set in animateClick stays on the view's ViewPropertyAnimator. Clearing
		// it stops the restore animation below from calling onItemClick again.
		view.animate().setListener(null);
		view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(50).start();

		switch (viewType) {
		// regular items and widgets
		case 1:
		case 2:
		case 4:
		case 5:
		case 100: // calendar
		case 101: // clock
		case 102: { // weather
			// ignore clicks in edit mode, and outside search while an overlay is active
			if (!MainActivity.editMode && (((MainActivity) view.getContext()).overlayView == null || fromSearch) && getAdapterPosition() != RecyclerView.NO_POSITION) {

				// A cell's own item sits at index 0, while a search result uses the index tagged
				// on the view. An empty item list does nothing.
				ArrayList<AppItem> values = itemGroup.items;

				if (values.size() > 0) {
					AppItem appItem = values.get(fromSearch ? (int) view.getTag(R.string.tagPositionNum) : 0);
					// isNew is captured before it is cleared, so the themes check below still sees
					// that the item was new.
					boolean wasNew = appItem.isNew;

					// remove new badge on click
					if (appItem.isNew) {
						appItem.isNew = false;

						// dynamically hide the new badge
						if (newBadge != null)
							newBadge.setVisibility(View.GONE);
					}

					// remember when the new themes item was clicked
					if (appItem.packageName.equals(LauncherUtils.getStringInEnglish(R.string.appThemes))) {
						if (wasNew) {
							appItem.isNew = false;
							removeThemesBadge();
							PreferenceStore.setPreferenceByKey(AppContext.getInstance().getContext().getString(R.string.key_last_theme_clicked), System.currentTimeMillis());
						}
					}

					// update the click count
					appItem.launchCount += 1;

					if (appItem.isMarket || appItem.isAppEntry) {
						// For a type 4 badge cell, nextInt(2) + 1 stores 1 or 2 as the next market
						// badge value, together with the current time.
						if (viewType == 4) {
							// recalculate market badge
							PreferenceStore.setPreference(R.string.key_market_interval, System.currentTimeMillis());
							PreferenceStore.setPreference(R.string.key_random_market_badge, new Random().nextInt(2) + 1);
						}

						listener.onPackageClicked(appItem.packageName);
					} else {
						listener.onPackageLaunched(appItem.packageName);
						AnalyticsTracker.trackLaunch(appItem.packageName);
					}
				}
			}

			break;
		}
		
		default:
			break;
		}
	}

	/**
	 * Unlisted types, including 1 for a regular item, fall back to the regular cell layout.
	 */
	public static int getLayoutRes(int viewType) {
		int layoutRes;

		switch (viewType) {
		case 0:
			layoutRes = R.layout.cell_item_empty;
			break;
		case 5:
			layoutRes = R.layout.cell_item_badge_x;
			break;
		case 4:
			layoutRes = R.layout.cell_item_badge;
			break;
		case 2:
			layoutRes = R.layout.cell_item_regular_x;
			break;
		case 100:
			layoutRes = R.layout.cell_item_calendar;
			break;
		case 103:
			layoutRes = R.layout.cell_item_boost;
			break;
		case 102:
			layoutRes = R.layout.cell_item_weather;
			break;
		case 101:
			layoutRes = R.layout.cell_item_clock;
			break;
		case 104:
			layoutRes = R.layout.cell_item_shuffle;
			break;
		case 3:
			layoutRes = R.layout.cell_item_folder;
			break;
		case 6:
			layoutRes = R.layout.folder_item_left;
			break;
		case 7:
			layoutRes = R.layout.folder_item_middle;
			break;
		case 8:
			layoutRes = R.layout.folder_item_right;
			break;
		case 9:
			layoutRes = R.layout.cell_item_progress_bar;
			break;
		case 105:
			layoutRes = R.layout.cell_item_ad;
			break;
		default:
			layoutRes = R.layout.cell_item_regular;
		}

		return layoutRes;
	}

	public boolean isClickable() {
		return clickable;
	}
}
