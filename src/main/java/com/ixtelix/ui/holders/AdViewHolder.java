/*
 * Shows one ad icon cell in the app grid. Each bind of an item that is not yet loaded asks
 * AdManager for an icon offer. While no offer is available, the cell stays hidden and a delayed
 * adapter rebind tries again. Once an offer arrives, its title and rounded image fill the
 * inherited label and icon views. At most once per four hours, a gift animation plays before those
 * views return. Clicks run the base handling first and then pass the stored offer to
 * AdItem.handleClick.
 */
package com.ixtelix.ui.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.AdManager.AdPlacement;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;

public class AdViewHolder extends BaseViewHolder {
    private int adCornerRadius = 12;
    /**
     * Holds the offer from the latest bind and stays null until AdManager returns one; onItemClick
     * skips the ad step while it is null.
     */
    private StartAppAdItem adOffer;
    private View adLabel;
    private ImageView giftIcon;
    /**
     * Counts empty fetches over the holder's whole lifetime and is only incremented, so the retry
     * cap covers all binds of this holder together.
     */
    private int retryCount;

    public AdViewHolder(View itemView, int viewType, ItemActionListener listener, int sectionNum) {
        super(itemView, viewType, listener, sectionNum);

        adLabel = itemView.findViewById(R.id.ad_label);
        giftIcon = (ImageView) itemView.findViewById(R.id.item_gift_icon);
    }

    @Override
    public void bindItem(AppItem item) {
        super.bindItem(item);

        // load the offer unless the item is already loaded
        if (!item.loaded)
            loadOffer();
    }

    /**
     * Handle the data binding logic
     */
    private void loadOffer() {
        adOffer = AdManager.getAdIcon();

        // With no offer, GONE collapses the cell so it takes no grid space until a later bind
        // finds one.
        if (adOffer == null) {
            retryCount++;
            itemView.setVisibility(View.GONE);

            // to prevent infinite loops
            if (retryCount < 20) {
                // retry to bind the data again slightly later
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter stored under tagAdapter (home section or folder) gets the
                        // rebind request. Without one, no retry happens.
                        RecyclerView.Adapter adapter = (RecyclerView.Adapter) itemView.getTag(R.string.tagAdapter);
                        if (adapter != null)
                            adapter.notifyItemChanged(getAdapterPosition());
                    }
                }, 500);
            }
        } else {
            Logger.debug("offer not null");

            itemView.setVisibility(View.VISIBLE);
            // The single-argument setTag stores the resource id itself as the view's plain tag,
            // apart from the keyed tags.
            itemView.setTag(R.string.tag_offer);
            label.setText(adOffer.getTitle());

            Picasso.with(itemView.getContext())
                    .load(Uri.parse(adOffer.getImageUrl()))
                    .transform(new RoundedPaletteTransformation(adCornerRadius, strokeWidth))
                    .into(icon);

            // show the gift animation at most every 4 hours
            long now = System.currentTimeMillis();
            // Four hours is 4 × 3,600,000 = 14,400,000 ms. With no stored time the default 0 makes
            // the difference huge, so the first bind ever shows the animation.
            boolean showGiftAnimation = (now -
                    PreferenceStore.getLongPreference(R.string.key_last_ad_icon_amimation, 0)) > 4 * 60 * 60 * 1000;

            if (showGiftAnimation) {
                Logger.debug("showGiftAnimation");

                // Only the gift icon shows during the animation; INVISIBLE keeps the space of the
                // icon and labels so nothing shifts when they return.
                giftIcon.setVisibility(View.VISIBLE);
                icon.setVisibility(View.INVISIBLE);
                label.setVisibility(View.INVISIBLE);
                adLabel.setVisibility(View.INVISIBLE);

                // The time is saved before the animation starts, so binds within the next four
                // hours take the plain branch even if this animation is cut short.
                PreferenceStore.setPreference(R.string.key_last_ad_icon_amimation, now);

                AnimatorSet set = ViewAnimations.createItemAnimation(this);
                set.addListener(createGiftListener());
                set.start();
            } else {
                Logger.debug("not showGiftAnimation");

                giftIcon.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);
                adLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On gift animation complete. Restore the icon view back to normal
     */
    private Animator.AnimatorListener createGiftListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are dropped first. Cancel is routed here as well, so the views come
                // back however the set stops.
                animation.removeAllListeners();

                label.setVisibility(View.VISIBLE);
                adLabel.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                giftIcon.setVisibility(View.GONE);

                // The cell drops to alpha 0 and fades back over 300 ms, so the swap from gift to
                // icon is not abrupt.
                itemView.setAlpha(0);
                itemView.animate().alpha(1).setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        };
    }

    @Override
    void onItemClick(View view, int viewType) {
        super.onItemClick(view, viewType);

        // The offer click is forwarded only when a bind actually stored an offer.
        if (adOffer != null)
            AdItem.handleClick(view.getContext(), adOffer, AdPlacement.AD_ICON);
    }

    public ImageView getGiftIcon() {
        return giftIcon;
    }
}
