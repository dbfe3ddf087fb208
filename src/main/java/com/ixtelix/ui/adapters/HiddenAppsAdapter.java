/*
 * Shows the apps of one AppCell in the hidden apps folder, all in a single row layout.
 * bindAppHolder loads each icon with Picasso, sets the label, and shows a new badge for items
 * flagged isNew. A tap plays a press animation when not in edit mode and passes the package name
 * and checked flag to the AppSelectListener. It then logs the click and clears the item's new flag
 * and badge.
 */
package com.ixtelix.ui.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.analytics.AnalyticsTracker;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.ui.activities.MainActivity;

/**
 * Adapter for the items of the hidden apps folder
 */
public class HiddenAppsAdapter extends RecyclerView.Adapter<HiddenAppsAdapter.HiddenAppViewHolder> {

    /**
     * Held by reference; positions index straight into its items list.
     */
    private final AppCell apps;
    private AdManager.AdCategory category;
    private AppSelectListener listener;

    public HiddenAppsAdapter(AppCell apps, AppSelectListener listener, AdManager.AdCategory category) {
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With a category set, the count is rounded up to a multiple of three and three more cells
        // are added. For example, 4 apps give 4 + 3 + 2 = 9, and 6 apps give 6 + 3 + 0 = 9.
        int count = apps.items.size();
        if (category != null) {
            int padding = count % 3;
            if (padding == 1) padding = 2;
            else if (padding == 2) padding = 1;

            count = count + 3 + padding;

        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same type, so createAppHolder always inflates one layout.
        return 1;
    }

    public HiddenAppViewHolder createAppHolder(ViewGroup parent, int viewType) {
        View cellContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.hide_apps_folder_item, parent, false);
        return new HiddenAppViewHolder(cellContainer, viewType);
    }

    public void bindAppHolder(HiddenAppViewHolder h, int position) {

        AppItem item = null;
        // Positions past the app list get only the position tag set below.
        if (position < apps.items.size()) {
            item = apps.items.get(position);
        }

        h.itemView.setTag(R.string.tagPositionNum, Integer.valueOf(position));

        int itemType = this.getItemViewType(position);

        switch (itemType) {

            case 1:
                // Items without a label are left unbound.
                if (item != null && item.label != null) {
                    Picasso.with(h.icon.getContext()).load(Uri.parse(item.iconUri)).into(h.icon);
                    h.label.setText(item.label);
                    // The new badge follows the item's flag, so a recycled holder shows no stale
                    // badge. onClick hides it once the item has been opened.
                    h.newBadge.setVisibility(apps.items.get(position).isNew ? View.VISIBLE : View.GONE);
                }
                return;


        }
    }

    @Override
    public void onBindViewHolder(HiddenAppViewHolder holder, int position) {
        bindAppHolder(holder, position);
    }

    @Override
    public HiddenAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppHolder(parent, viewType);
    }

    public interface AppSelectListener {
        void onAppSelected(String packageName, boolean isSelected);
    }

    public class HiddenAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private ImageView icon;
        private ImageView newBadge;

        public HiddenAppViewHolder(View itemView, int viewType) {
            super(itemView);

            // The click listener is set before the early return, so it is attached whatever the
            // view type.
            itemView.setOnClickListener(this);

            if (viewType == 3) {
                return;
            }

            this.label = (TextView) itemView.findViewById(R.id.item_app_label);

            // These tags let code that holds only the row view reach this adapter and its holder.
            itemView.setTag(R.string.tagAdapter, HiddenAppsAdapter.this);
            itemView.setTag(R.string.tagViewHolder, this);


            this.icon = (ImageView) itemView.findViewById(R.id.item_app_icon);

            this.newBadge = (ImageView) itemView.findViewById(R.id.icon_new);

        }

        @Override
        public void onClick(View v) {
            int viewType = this.getItemViewType();

            if (!MainActivity.editMode) {
                // In edit mode the animation is skipped, but the listener below still hears of the
                // tap.
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.on_click_gesture));
            }

            // The badge is looked up from the tapped view on each click, not taken from the holder
            // field.
            final ImageView newBadge = (ImageView) v.findViewById(R.id.icon_new);

            int pos = this.getAdapterPosition();
            // Clicks during a pending layout are ignored.
            if (pos != RecyclerView.NO_POSITION) {
                AppItem appItem = HiddenAppsAdapter.this.apps.items.get(pos);
                // The checked flag is passed as stored; nothing here toggles it.
                listener.onAppSelected(appItem.packageName, appItem.checked);
                AnalyticsTracker.trackAppClick(appItem.packageName);
                if (appItem.isNew) {
                    newBadge.setVisibility(View.GONE);
                    // Clearing isNew keeps the badge hidden when the row is bound again.
                    appItem.isNew = false;
                }
            }

        }
    }
}
