/*
 * Lays out a flat list of ad items as a grid of rows with three cells each, so adapter position p
 * shows items 3p to 3p+2 and the item count is the number of rows. When category names are
 * supplied, even rows carry a header with the category and a "more" button, and odd rows carry a
 * separator, so each category spans two rows (six items). The view holder finds its cell views
 * once. The icons and the more button share one click listener, which acts on the stored click
 * tag: an ad item is handled by AdItem.handleClick, and a string is opened as a URL.
 */
package com.ixtelix.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.ixtelix.helpers.utils.LauncherUtils;

import java.util.ArrayList;

public class AppStoreAdapter extends RecyclerView.Adapter<AppStoreAdapter.AppStoreViewHolder> {
    /**
     * Category names indexed by row pair (position / 2). Null switches to plain rows with no
     * headers or separators, and each holder applies this once in its constructor.
     */
    private String[] categories;
    /**
     * Ad items in display order, read three at a time; the caller's list is kept by reference.
     */
    private ArrayList<AdItem> rows;
    /**
     * Edge length in pixels that Picasso resizes each square icon to.
     */
    private int imageSize;

    public AppStoreAdapter(String[] categories,
                           ArrayList<AdItem> rows, int imageSize) {
        this.categories = categories;
        this.rows = rows;
        this.imageSize = imageSize;
    }

    /**
     * When the list leaves its RecyclerView, removes the icon URLs of the non-StartApp items from
     * Picasso's memory cache. StartApp items are skipped.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Context context = recyclerView.getContext();

        for (AdItem item : rows) {
            if (!(item instanceof StartAppAdItem)) {
                Picasso.with(context).invalidate(item.getImageUrl());
            }
        }
    }

    @Override
    public AppStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.row_in_app_store_item, parent, false);
        return new AppStoreViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(AppStoreViewHolder holder, int position) {

        // category header on even rows, separator on odd rows
        if (categories != null) {
            boolean fillRow = (position % 2 == 0);
            if (fillRow) {
                holder.header.setVisibility(View.VISIBLE);
                // Two rows per category: positions 0 and 1 show categories[0], and positions 2 and
                // 3 show categories[1].
                holder.categoryText.setText(categories[position / 2]);

                // The tag list runs parallel to categories by index, so a null or shorter list
                // leaves the later buttons with a null tag.
                ArrayList<String> tags = AdManager.getAdTags();
                // Without a matching tag, the button's tag is cleared, so onClick shows the
                // unavailable toast.
                String tag = null;
                if (tags != null && position / 2 < tags.size()) {
                    tag = tags.get(position / 2);
                }
                holder.moreButton.setTag(R.string.tag_item_click, tag);
            } else {
                holder.header.setVisibility(View.GONE);
            }
            holder.separator.setVisibility(fillRow ? View.GONE : View.VISIBLE);
        }

        // load row items
        int index = position * 3;
        // i picks the cell (0, 1, 2) and index picks the item; for position 2 the row reads items
        // 6, 7 and 8.
        for (int i = 0; i < 3; i++, index++) {
            TextView label;
            ImageView icon;
            ClipDrawable rate;
            switch (i) {
                case 1:
                    icon = holder.icon1;
                    label = holder.label1;
                    rate = holder.progress1;
                    break;
                case 2:
                    icon = holder.icon2;
                    label = holder.label2;
                    rate = holder.progress2;
                    break;
                default: {
                    icon = holder.icon0;
                    label = holder.label0;
                    rate = holder.progress0;
                }
            }

            // The last row may be partial: with 7 items, row 2 binds item 6 and hides cells 1 and
            // 2. INVISIBLE rather than GONE keeps the empty cells' space, so the shown cell stays
            // in its column.
            if (index < rows.size()) {
                AdItem item = rows.get(index);
                // The icon's parent is the whole cell, so making it visible restores a cell that
                // an earlier bind of this recycled holder had hidden.
                View iconItem = (View) icon.getParent();
                iconItem.setVisibility(View.VISIBLE);

                label.setText(item.getTitle());
                rate.setLevel(ratingToLevel(item.getRating()));
                Context context = label.getContext();
                label.setTextColor(context.getResources().getColor(android.R.color.black));

                Picasso.with(context)
                        .load(item.getImageUrl())
                        .resize(imageSize, imageSize)
                        .into(icon);

                // The item is stored on the icon under the click-tag key; onClick reads it back
                // and casts it to AdItem.
                icon.setTag(R.string.tag_item_click, item);
            } else {
                View iconItem = (View) icon.getParent();
                iconItem.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a 0–5 rating to the ClipDrawable level range 0–10000: a rating of 3.5 gives 0.7 × 10000
     * = 7000, which shows 70% of the rating strip.
     */
    private int ratingToLevel(float rating) {
        return (int) ((rating / 5f) * 10000);
    }

    @Override
    public int getItemCount() {
        // Rows of three, rounded up: 7 items give ceil(2.33) = 3 rows, and an empty list gives 0.
        return (int) Math.ceil(rows.size() / 3f);
    }

    /**
     * Not static, because its constructor reads the adapter's categories field to pick its setup.
     */
    public class AppStoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label0, label1, label2, categoryText;
        ImageView icon0, icon1, icon2;
        ClipDrawable progress0, progress1, progress2;

        View header, separator;
        Button moreButton;

        public AppStoreViewHolder(View view) {
            super(view);

            // Without categories, the header and separator are hidden for good and the bottom
            // block's top and bottom margins shrink to 4dp. header, separator and moreButton then
            // stay null, which is why onBindViewHolder only touches them when categories is set.
            if (categories == null) {
                View header = view.findViewById(R.id.row_header);
                header.setVisibility(View.GONE);
                View sep = view.findViewById(R.id.separate_line);
                sep.setVisibility(View.GONE);

                View bottom = view.findViewById(R.id.row_bottom);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottom.getLayoutParams();
                params.topMargin = params.bottomMargin = LauncherUtils.dpToPx(4);
            } else {
                header = view.findViewById(R.id.row_header);
                separator = view.findViewById(R.id.separate_line);
                moreButton = (Button) view.findViewById(R.id.btn_more);
                moreButton.setOnClickListener(this);
            }

            categoryText = (TextView) view.findViewById(R.id.category);

            View child = view.findViewById(R.id.icon_0);
            icon0 = ((ImageView) child.findViewById(R.id.item_app_icon));
            icon0.setOnClickListener(this);
            label0 = (TextView) child.findViewById(R.id.item_app_label);
            // Each cell's rating image holds a LayerDrawable; its clip layer is kept here so that
            // binding only needs setLevel.
            progress0 = (ClipDrawable) ((LayerDrawable) ((ImageView) child.findViewById(R.id.rate_progress))
                    .getDrawable()).findDrawableByLayerId(R.id.rate_progress_clip);

            child = view.findViewById(R.id.icon_1);
            icon1 = ((ImageView) child.findViewById(R.id.item_app_icon));
            icon1.setOnClickListener(this);
            label1 = (TextView) child.findViewById(R.id.item_app_label);
            progress1 = (ClipDrawable) ((LayerDrawable) ((ImageView) child.findViewById(R.id.rate_progress))
                    .getDrawable()).findDrawableByLayerId(R.id.rate_progress_clip);

            child = view.findViewById(R.id.icon_2);
            icon2 = ((ImageView) child.findViewById(R.id.item_app_icon));
            icon2.setOnClickListener(this);
            label2 = (TextView) child.findViewById(R.id.item_app_label);
            progress2 = (ClipDrawable) ((LayerDrawable) ((ImageView) child.findViewById(R.id.rate_progress))
                    .getDrawable()).findDrawableByLayerId(R.id.rate_progress_clip);
        }

        @Override
        public void onClick(View v) {
            // The toast and the URL launch use the application context, which is why the view
            // intent needs FLAG_ACTIVITY_NEW_TASK.
            Context context = v.getContext().getApplicationContext();

            Object tag = v.getTag(R.string.tag_item_click);

            if (tag == null) {
                LauncherUtils.showToast(context, R.string.server_is_not_available);

            } else if (v instanceof ImageView) {
                // Only the three cell icons are ImageViews. The more button is a Button, so its
                // string tag falls through to the URL branch.
                AdItem item = (AdItem) tag;
                AdItem.handleClick(v.getContext(), item, AdManager.AdPlacement.IN_APP_STORE);

            } else {
                String url = (String) tag;
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
