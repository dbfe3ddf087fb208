/*
 * Draws a folder cell as a preview grid of up to nine app icons plus the folder name, and opens an
 * enlarged folder view on click. Binding sorts the cell's items by position and adds icons for the
 * first nine that are not holes and have an icon URI. It then pads the grid with blank image views
 * to nine children and warms Picasso's cache for every item's icon.
 */
package com.ixtelix.ui.holders;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.customviews.EnlargeFolderView;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;

import java.util.Collections;
import java.util.ConcurrentModificationException;

public class FolderViewHolder extends BaseViewHolder {

    public GridLayout folderGrid;

    public FolderViewHolder(View itemView, final int viewType, ItemActionListener listener, int sectionNum) {
        super(itemView, viewType, listener, sectionNum);
        this.folderGrid = (GridLayout) itemView.findViewById(R.id.grid_in_cell);
    }

    @Override
    public void bindSection(AppCell cell) {
        // The one-argument base bind passes a null item, which bindItem accepts because type 3
        // returns before reading it.
        super.bindSection(cell);
        if (folderGrid != null) {
            itemView.setTag(R.string.tagItemViewType, 3);
            label.setText(cell.getCategory());
            label.setTextColor(ThemeManager.iconLabelColor);
            folderGrid.removeAllViews();
            final Context context = itemView.getContext();
            // The sort runs in place on the cell's own list, so the new order lasts beyond this
            // bind.
            Collections.sort(cell.items, AppItem.positionComparator);
            final int iconRadius = (int) context.getResources().getDimension(R.dimen.default_icon_round_corners);
            final int iconPadding = (int) context.getResources().getDimension(R.dimen.default_item_padding);

            // The folder preview shows at most nine icons.
            final int minSize = (cell.items.size() < 9) ? cell.items.size() : 9;
            // Preview icons are a quarter of the width the grid gives five columns; for example,
            // 400 px gives 100 px icons.
            final int iconSize = AppGridLayout.getWidthForColumns(5) / 4;
            for (int i = 0; i < minSize && i < cell.items.size(); i++) {
                AppItem item = cell.items.get(i);
                // Holes and items without an icon URI are skipped, not given an empty slot, so
                // later icons move up and fewer than nine may be drawn here.
                if (!item.isHole) {
                    if (item.iconUri != null) {
                        ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.cell_inside_folder, folderGrid, false);
                        folderGrid.addView(iv);
                        Picasso.with(context).load(Uri.parse(item.iconUri)).centerCrop().resize(iconSize, iconSize).into(iv);
                    }
                }
            }

            try {
                // Blank inflated views fill the grid to nine children, so every folder preview has
                // nine slots.
                while (folderGrid.getChildCount() < 9) {
                    ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.cell_inside_folder, folderGrid, false);
                    folderGrid.addView(iv);
                }
            } catch (ConcurrentModificationException e) {
                CrashReporter.reportAndLog(e);
            }

            // Preload the icons of all items in the folder.
            try {
                for (AppItem item : cell.items) {
                    if (item.iconUri != null) {
                        // Plain icons are fetched unchanged. The rest use
                        // RoundedPaletteTransformation with the default corner radius and item
                        // padding dimensions, both at low priority.
                        if (item.plainIcon) {
                            Picasso.with(context).load(Uri.parse(item.iconUri)).priority(Picasso.Priority.LOW).fetch();
                        } else {
                            Picasso.with(context).load(Uri.parse(item.iconUri)).priority(Picasso.Priority.LOW).transform(new RoundedPaletteTransformation(iconRadius, iconPadding)).fetch();
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                // The list may change while it is being walked; the exception is reported and the
                // remaining preloads are skipped.
                CrashReporter.reportAndLog(e);
            }
        }
    }

    @Override
    void onItemClick(View v, int viewType) {
        super.onItemClick(v, viewType);
        // The static isOpen flag stops a second enlarged view from being created while one is
        // showing.
        if (!EnlargeFolderView.isOpen) new EnlargeFolderView(v.getContext(), v);
    }
}
