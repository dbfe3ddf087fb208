/*
 * Lists a fixed set of ad categories as tappable rows and reports the tapped one to a
 * CategorySelectListener. Row order follows the categories array. Each bound row shows the label
 * from AppHelpers and an icon from getCategoryIcon, and carries its category as the view tag. The
 * holder's click handler reads that tag back.
 */
package com.ixtelix.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads.AppHelpers;

/**
 * Adapter for Categories. This loads all 12 categories.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    private CategorySelectListener listener;

    /**
     * Positions map straight to this array, so reordering it reorders the rows, and getItemCount
     * follows its length.
     */
    private AdManager.AdCategory[] categories = {
            AdManager.AdCategory.GENERAL,
            AdManager.AdCategory.GAMES,
            AdManager.AdCategory.SOCIAL,
            AdManager.AdCategory.TOOLS,
            AdManager.AdCategory.PERSONALIZATION,
            AdManager.AdCategory.ENTERTAINMENT,
            AdManager.AdCategory.LIFESTYLE,
            AdManager.AdCategory.BUSINESS,
            AdManager.AdCategory.TRAVEL,
            AdManager.AdCategory.MEDIA,
            AdManager.AdCategory.NEWS,
            AdManager.AdCategory.PHOTOGRAPHY
    };

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategoryHolder(holder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    public CategoriesAdapter(CategorySelectListener listener) {
        this.listener = listener;
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder class, so viewType plays no part.
        View cellContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_categories_screen, parent, false);
        return new CategoryViewHolder(cellContainer);
    }

    public void bindCategoryHolder(CategoryViewHolder holder, int position) {
        Context c = holder.itemView.getContext();

        AdManager.AdCategory category = categories[position];

        holder.label.setText(AppHelpers.getCategoryLabel(c, category));
        holder.icon.setImageResource(getCategoryIcon(category));
        // The plain view tag carries the category to onClick. It is rewritten on each bind, so a
        // recycled row always reports the category it currently shows.
        holder.itemView.setTag(category);
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    private static int getCategoryIcon(AdManager.AdCategory category) {
        // GENERAL, and any category the switch does not name, keep the featured icon.
        int iconRes = R.drawable.ic_featured;
        switch (category) {
            case GAMES:
                iconRes = R.drawable.ic_games;
                break;
            case SOCIAL:
                iconRes = R.drawable.ic_social;
                break;
            case TOOLS:
                iconRes = R.drawable.ic_tools;
                break;
            case PERSONALIZATION:
                iconRes = R.drawable.ic_personal;
                break;
            case ENTERTAINMENT:
                iconRes = R.drawable.ic_entertain;
                break;
            case LIFESTYLE:
                iconRes = R.drawable.ic_lifestyle;
                break;
            case BUSINESS:
                iconRes = R.drawable.ic_business;
                break;
            case TRAVEL:
                iconRes = R.drawable.ic_travel;
                break;
            case MEDIA:
                iconRes = R.drawable.ic_media;
                break;
            case NEWS:
                iconRes = R.drawable.ic_news;
                break;
            case PHOTOGRAPHY:
                iconRes = R.drawable.ic_photo;
                break;
        }
        return iconRes;
    }


    public interface CategorySelectListener {
        void onCategorySelected(AdManager.AdCategory category);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;
        ImageView icon;

        public CategoryViewHolder(View v) {
            super(v);

            // The views are looked up once per holder and reused on every bind.
            icon = (ImageView) v.findViewById(R.id.icon);
            label = (TextView) v.findViewById(R.id.label);

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The category comes from the tag set in bindCategoryHolder instead of from the
            // adapter position.
            AdManager.AdCategory category = (AdManager.AdCategory) v.getTag();
            listener.onCategorySelected(category);
        }
    }

}
