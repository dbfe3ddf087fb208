/*
 * Feeds a RecyclerView of app rows from a list of AppItem, in four row kinds: placeholders,
 * category headers, regular apps and ads. getItemViewType picks the kind from the item's flags,
 * createHolder inflates the matching layout, and bindItem fills in the label and the icon, loading
 * remote icons with Picasso. A click plays a short shrink-and-fade press. Only when that press
 * ends does finishPress tell the AppActionListener, passing the package name for apps or the ad's
 * index among the ads for ads. A long click on a regular app opens a menu that can uninstall it
 * through the listener or open its system settings page.
 */
package com.ixtelix.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.analytics.AnalyticsTracker;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;

import java.util.ArrayList;

public class AllAppsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied. Every holder callback indexes into it with
     * getAdapterPosition, so it has to match what the RecyclerView was last notified of.
     */
    private ArrayList<AppItem> items;
    private AppActionListener listener;
    /**
     * Item padding in pixels, read once from the default_item_padding dimension and truncated to
     * int. It is passed to RoundedPaletteTransformation for icons that are not plain.
     */
    private int padding;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns an AppViewHolder for every view type.
        bindItem((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public interface AppActionListener {
        void onPackageClicked(String packageName);

        void onPositionClicked(int position);

        void onPackageRemoved(String packageName, int position);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private TextView label;
        private ImageView icon;

        public AppViewHolder(View view, int viewType) {
            super(view);
            // Placeholder rows (type 0) get no click listeners and no label or icon. Taps on them
            // do nothing, and bindItem's switch has no case for them.
            if (viewType != 0) {
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                label = (TextView) view.findViewById(R.id.item_app_label);
                icon = (ImageView) view.findViewById(R.id.item_app_icon);
            }
        }

        @Override
        public void onClick(final View view) {
            //  animation click
            animatePress(view, getItemViewType());
        }

        private void animatePress(final View view, final int viewType) {
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(50).start();
            // The end listener chains into finishPress, which starts the spring-back and reports
            // the click straight away, so the listener hears of a tap once the 50 ms press-down
            // ends.
            view.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.5f).setDuration(50).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishPress(view, viewType);
                }
            }).start();
        }

        private void finishPress(View view, int viewType) {
            // The view's animator keeps its listener for later animations. Clearing it stops the
            // restore animation from calling finishPress again when it ends, which would otherwise
            // repeat the click over and over.
            view.animate().setListener(null);
            view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(50).start();

            // Only app and ad rows (types 2 and 3) report clicks; category headers only animate.
            switch (viewType) {
                case 2:
                case 3:
                    // This skips holders that are no longer bound to a position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        AppItem item = items.get(getAdapterPosition());

                        Logger.debug("Counter: " + item.launchCount);
                        if (item.isAd) {
                            // Only ad rows carry this tag. bindItem sets it to the ad's index
                            // among the ads, so the listener receives it rather than the list
                            // position.
                            int position = (int) itemView.getTag(R.string.tagPositionNum);

                            listener.onPositionClicked(position);
                        } else {
                            listener.onPackageClicked(item.packageName);
                            // Launch analytics are recorded for apps only, after the listener has
                            // been told.
                            AnalyticsTracker.trackLaunch(item.packageName);
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            boolean result;

            // Only a regular app row that is still bound gets the menu. Returning false in every
            // other case leaves the long click unconsumed.
            switch (getItemViewType()) {
                case 2:
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        AppItem appItem = items.get(getAdapterPosition());
                        if (!appItem.isAd) {
                            showPopupMenu(view);
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    break;

                default:
                    result = false;
            }

            return result;
        }

        private void showPopupMenu(View view) {
            // The menu is anchored to the long-pressed row.
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.pop_up_menu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                // The item is captured when the menu is built; its index is looked up again when an
                // entry is chosen, since the list may have changed in between.
                AppItem item = items.get(getAdapterPosition());

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.uninstall:
                            Logger.debug("delete clicked");
                            int index = items.indexOf(item);
                            if (!item.isAd && index >= 0) {
                                listener.onPackageRemoved(item.packageName, index);
                            }
                            break;
                        case R.id.app_detail:
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package: URI names the app whose system details page opens.
                            intent.setData(Uri.parse("package:" + item.packageName));
                            // The flag lets the settings screen start from the context held by
                            // AppContext, which need not be an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.getInstance().getContext().startActivity(intent);
                            break;
                    }
                    // Every entry, including unknown ones, counts as handled.
                    return true;
                }
            });
            popupMenu.show();
        }

    }


    public AllAppsAdapter(ArrayList<AppItem> items, AppActionListener listener) {
        this.listener = listener;
        this.items = items;
        this.padding = (int) AppContext.getInstance().getContext().getResources().getDimension(R.dimen.default_item_padding);
    }


    @Override
    public int getItemViewType(int position) {
        // Flags are checked in a fixed order: placeholder, then category, then ad. For example, an
        // item marked both category and ad is shown as a category (1).
        AppItem item = items.get(position);
        return item.isPlaceholder ? 0 : item.isCategory ? 1
                : item.isAd ? 3 : 2;
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 0 and any unknown type fall back to the empty layout.
        int layout = R.layout.allapps_item_empty;
        switch (viewType) {
            case 1:
                layout = R.layout.allapps_item_category;
                break;
            case 2:
                layout = R.layout.allapps_item_regular;
                break;
            case 3:
                layout = R.layout.allapps_item_ad;
                break;
            default:
                break;
        }

        // The view is inflated without attaching it, because the RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new AppViewHolder(view, viewType);
    }

    public void bindItem(AppViewHolder holder, int position) {
        AppItem item = items.get(position);
        if (item.isAd) {
            // The ads come in the order of the shortcut list, so counting the ads before this
            // one gives its shortcut index whatever the column count.
            int adIndex = 0;
            // Example: for [app, ad, app, ad], the ad at position 3 has one ad before it, so its
            // tag is 1. The loop walks from the start of the list on every bind.
            for (int i = 0; i < position; i++) {
                if (items.get(i).isAd) adIndex++;
            }
            holder.itemView.setTag(R.string.tagPositionNum, adIndex);
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 2:
            case 3:
                // A null or empty URL loads nothing, so the icon a recycled holder showed before is
                // cleared.
                if (item.iconUri != null && !item.iconUri.isEmpty()) {
                    // Plain icons are shown as loaded, and all others go through
                    // RoundedPaletteTransformation with the item padding. Ads load at LOW priority
                    // so that app icons are fetched first.
                    if (item.plainIcon) {
                        Picasso.with(holder.icon.getContext())
                                .load(Uri.parse(item.iconUri))
                                .priority(viewType == 3 ? Picasso.Priority.LOW
                                        : Picasso.Priority.HIGH)
                                .into(holder.icon);
                    } else {
                        Picasso.with(holder.icon.getContext())
                                .load(Uri.parse(item.iconUri))
                                .priority(viewType == 3 ? Picasso.Priority.LOW
                                        : Picasso.Priority.HIGH)
                                .transform(new RoundedPaletteTransformation(25, padding))
                                .into(holder.icon);
                    }
                } else {
                    holder.icon.setImageDrawable(null);
                }

                holder.label.setText(item.label);
                holder.label.setTextColor(ThemeManager.iconLabelColor);
                break;

            case 1:
                // A header with an icon resource shows only the icon and blanks the label. Without
                // one, it shows the label as text and clears any icon left on the recycled holder.
                if (item.iconRes != 0) {

                    Picasso.with(holder.icon.getContext()).load(item.iconRes).into(holder.icon);
                    holder.label.setText("");
                    holder.label.setTextColor(ThemeManager.iconLabelColor);

                } else {
                    holder.icon.setImageDrawable(null);
                    holder.label.setText(item.label);
                    holder.label.setTextColor(ThemeManager.iconLabelColor);
                }
                break;
        }
    }


    public int getItemCount() {
        return items.size();
    }

    /**
     * Only replaces the reference. Nothing here notifies the RecyclerView, so the rows change once
     * the caller calls a notify method.
     */
    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
    }

}
