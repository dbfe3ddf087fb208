/*
 * Fills a preview grid with itemCount cells set out in rowCount rows, and tints each cell purple
 * with an alpha that falls column by column from left to right. The constructor works out the
 * column count and the alpha step once. onBindViewHolder then sizes each cell from
 * SetGridActivity.previewHeight and AppGridLayout.getContentWidth(), so both must hold the
 * preview's size before binding starts.
 */
package com.ixtelix.ui.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.activities.settings.SetGridActivity;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    private int columnCount;
    private int itemCount;
    private int alphaStep;
    private int rowCount;

    public GridAdapter(int itemCount, int rowCount) {
        this.itemCount = itemCount;
        this.rowCount = rowCount;
        // Integer division: rowCount must be nonzero and itemCount at least rowCount, or
        // columnCount becomes zero and the next line divides by zero. With 20 items in 4 rows,
        // columnCount is 5 and alphaStep is 255 / 5 = 51.
        this.columnCount = itemCount / rowCount;
        this.alphaStep = 255 / columnCount;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_select_item, parent, false);
        return new GridViewHolder(normalView);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // Counts columns from the right, so with 5 columns position 0 gets 5 and alpha 255, while
        // position 4 gets 1 and alpha 51.
        int columnIndex = columnCount - position % columnCount;
        int alpha = columnIndex * alphaStep;
        GradientDrawable gradientDrawable = (GradientDrawable) holder.cell.getBackground();
        gradientDrawable.setColor(Color.argb(alpha, 105, 47, 145));

        int maxTableRowHeight = SetGridActivity.previewHeight / rowCount;

        int width = AppGridLayout.getContentWidth() / columnCount - 20;

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, maxTableRowHeight);
        holder.itemView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams) holder.cell.getLayoutParams();
        Logger.debug("itemWidth: " + width);
        // If the width plus 33dp would overflow the row height, the cell's width is cut to fit the
        // height. Otherwise the cell's height is set from the width minus 16dp.
        if (width + LauncherUtils.dpToPx(33) > maxTableRowHeight) {
            cellParams.width = maxTableRowHeight - LauncherUtils.dpToPx(33);
        } else {
            cellParams.height = width - LauncherUtils.dpToPx(16);
        }
        holder.cell.setLayoutParams(cellParams);
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private View cell;


        public GridViewHolder(View itemView) {
            super(itemView);
            cell = itemView.findViewById(R.id.item_icon);
            label = (TextView) itemView.findViewById(R.id.item_label);
        }

    }


}
