/*
 * Backs a RecyclerView grid where the user picks apps to hide. getItemViewType maps each AppItem
 * in the shared apps list to a spacer, header or app row, createAppHolder inflates the matching
 * layout, and bindAppHolder fills it; onCreateViewHolder and onBindViewHolder only delegate to
 * these two. The selection state lives in each AppItem's isHole flag. bindAppHolder turns that
 * flag into alpha and badge visibility, and the holder's click handler changes both the views and
 * the flag. The list is held by reference, so changes made through setApps or to the items show
 * only after the caller notifies the adapter.
 */
package com.ixtelix.ui.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;

import java.util.ArrayList;

/**
 * Adapter for the grid of HideAppsListActivity, where the apps to hide are chosen
 */
public class HideAppsListAdapter extends RecyclerView.Adapter<HideAppsListAdapter.AppViewHolder> {

    /**
     * Held by reference, not copied. The click handler writes isHole into these same items, so the
     * caller reads the selection back from its own list.
     */
    private ArrayList<AppItem> apps;


    public HideAppsListAdapter(final ArrayList<AppItem> apps) {
        this.apps = apps;
    }

    /**
     * isEmpty is checked before isCategory. 0 is an empty spacer, 1 a category header, 2 an app.
     */
    @Override
    public int getItemViewType(int position) {

        // A position outside the list throws IndexOutOfBoundsException.
        AppItem app = apps.get(position);

        if (app.isPlaceholder) {
            return 0;
        }

        if (app.isCategory) {
            return 1;
        }


        return 2;
    }

    /**
     * viewType is passed on to the holder, which skips the click listener and view lookups for
     * type 0.
     */
    public AppViewHolder createAppHolder(ViewGroup parent, int viewType) {

        int layoutRes;

        switch (viewType) {

            case 1:
                layoutRes = R.layout.allapps_item_category;
                break;

            case 2:
                layoutRes = R.layout.hide_apps_item;
                break;

            // Type 0 and any unknown type use the empty layout.
            default:
                layoutRes = R.layout.allapps_item_empty;
                break;

        }

        View cellContainer = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new AppViewHolder(cellContainer, viewType);
    }

    public void bindAppHolder(AppViewHolder h, int position) {

        // The position is stored at bind time, so after later inserts or moves this tag can lag
        // behind the holder's adapter position.
        h.itemView.setTag(R.string.tagPositionNum, Integer.valueOf(position));

        AppItem item = apps.get(position);

        // The type is recomputed from the item rather than read from the holder; both come from
        // the same item unless the list changed between create and bind.
        int itemType = this.getItemViewType(position);

        switch (itemType) {

            case 2:
                if (item.plainIcon) {
                    // Icons flagged plainIcon load unchanged. All others get a
                    // RoundedPaletteTransformation with arguments 25 and 5.
                    Picasso.with(h.icon.getContext()).load(Uri.parse(item.iconUri)).into(h.icon);
                } else {
                    Picasso.with(h.icon.getContext()).load(Uri.parse(item.iconUri)).transform(new RoundedPaletteTransformation(25, 5)).into(h.icon);
                }
                h.label.setText(item.label);
                h.label.setTextColor(ThemeManager.iconLabelColor);
                // On this screen isHole marks a selected app. Selected apps are fully opaque with
                // the badge shown. Others are dimmed to half alpha, and INVISIBLE hides the badge
                // but keeps its space.
                if (item.isHole) {
                    // The int 1 widens to 1f, the same full alpha as the icon.
                    h.label.setAlpha(1);
                    h.icon.setAlpha(1f);
                    h.badge.setVisibility(View.VISIBLE);
                } else {
                    h.label.setAlpha(0.5f);
                    h.icon.setAlpha(0.5f);
                    h.badge.setVisibility(View.INVISIBLE);
                }
                // Both branches set alpha and badge on every bind, because a recycled holder keeps
                // the look of the item it showed before.
                return;


            case 1:
                // A header with a non-zero viewType shows an image and no text. Otherwise it shows
                // text only, and the icon is cleared so a recycled header shows no stale image.
                if (item.iconRes != 0) {
                    Picasso.with(h.icon.getContext()).load(item.iconRes).into(h.icon);
                    h.label.setText("");
                } else {
                    h.icon.setImageDrawable(null);
                    h.label.setText(item.label);
                    h.label.setTextColor(ThemeManager.iconLabelColor);
                }

                return;

            // Spacer holders have null label and icon, so nothing is bound here.
            case 0:

                break;


        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindAppHolder(holder, position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppHolder(parent, viewType);
    }

    /**
     * This does not notify the adapter, so the caller must refresh it.
     */
    public void setApps(ArrayList<AppItem> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's apps list.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private ImageView icon;
        private ImageView badge;

        public AppViewHolder(View itemView, int viewType) {
            super(itemView);

            // Empty spacers get no click listener and no view references.
            if (viewType == 0) {
                return;
            }

            itemView.setOnClickListener(this);

            this.label = (TextView) itemView.findViewById(R.id.item_app_label);

            this.icon = (ImageView) itemView.findViewById(R.id.item_app_icon);

            this.badge = (ImageView) itemView.findViewById(R.id.icon_image_v);

        }

        @Override
        public void onClick(View v) {
            // Clicks during a pending layout are ignored.
            int pos = this.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {

                // This is the type fixed when the holder was created, not one recomputed from the
                // item.
                int viewType = this.getItemViewType();

                final View icon = v.findViewById(R.id.item_app_icon);
                // The flag is set to true for every clicked row before the type check. For type 2
                // rows the branch below then sets it again from the alpha, while header rows keep
                // it true.
                HideAppsListAdapter.this.apps.get(pos).isHole = true;

                AppItem app = HideAppsListAdapter.this.apps.get(pos);

                switch (viewType) {

                    case 2:

                        // The icon's alpha is the toggle state. Full alpha means selected, so a
                        // click deselects the app and clears isHole. Otherwise the click selects
                        // it and sets isHole.
                        if (icon.getAlpha() == 1f) {
                            icon.setAlpha(0.5f);
                            this.label.setAlpha(0.5f);
                            app.isHole = false;
                            this.badge.setVisibility(View.INVISIBLE);
                        } else {
                            icon.setAlpha(1f);
                            this.label.setAlpha(1f);
                            this.badge.setVisibility(View.VISIBLE);
                            app.isHole = true;
                        }
                        // Only type 2 rows change on screen; any other type falls out of the
                        // switch without visible change.
                        return;

                }


            }
        }
    }
}
