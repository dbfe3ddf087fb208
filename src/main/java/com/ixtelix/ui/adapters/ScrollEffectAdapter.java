/*
 * Lists the scroll effects as rows, each with a label, an icon and a check mark that shows on the
 * effect whose index equals SetScrollingActivity.scrollAnimation. A tap reports the row index to
 * the OnEffectSelectedListener and moves the check mark directly. refresh() rebinds the old and
 * the current selection so the marks follow scrollAnimation after it changes. The row count comes
 * from labels, and each index also picks an entry from effectIcons.
 */
package com.ixtelix.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.ui.activities.settings.SetScrollingActivity;

public class ScrollEffectAdapter extends RecyclerView.Adapter<ScrollEffectAdapter.EffectViewHolder> {

    private OnEffectSelectedListener listener;
    private String[] labels;
    private int selectedPosition;
    /**
     * Check mark view and index of the selected row, recorded during binding and on clicks so that
     * the old mark can be hidden later.
     */
    private ImageView selectedIcon;
    /**
     * Indexed by the same position as labels, so labels may hold at most these ten entries or
     * binding throws ArrayIndexOutOfBoundsException.
     */
    private int[] effectIcons = new int[]{
            R.drawable.ic_scroll,
            R.drawable.ic_grow_slide_in,
            R.drawable.ic_grow_slide_out,
            R.drawable.ic_cube,
            R.drawable.ic_smoosh,
            R.drawable.ic_cycle_down,
            R.drawable.ic_cycle_up,
            R.drawable.ic_grow,
            R.drawable.ic_zoom,
            R.drawable.ic_silent_scroll,
    };

    public ScrollEffectAdapter(String[] labels, OnEffectSelectedListener listener) {
        this.listener = listener;
        this.labels = labels;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scroll_effect_item, parent, false);
        return new EffectViewHolder(normalView);
    }

    @Override
    public void onBindViewHolder(final EffectViewHolder holder, int position) {
        final int index = holder.getAdapterPosition();
        // Rows whose layout lacks a label or icon view are left unbound, and that includes their
        // check mark.
        if (holder.label != null && holder.icon != null) {
            holder.label.setText(labels[index]);
            holder.icon.setImageResource(effectIcons[index]);
            // The row matching SetScrollingActivity.scrollAnimation shows the check mark and is
            // remembered as the current selection; the other rows hide it.
            if (index == SetScrollingActivity.scrollAnimation) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
                selectedIcon = holder.selectionIcon;
                selectedPosition = index;
            } else {
                holder.selectionIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Call after scrollAnimation changes. The first notification rebinds the row last bound as
     * selected, which hides its mark, and the second rebinds the new row, which shows it. When
     * both are the same index, that row is simply rebound twice.
     */
    public void refresh() {
        Logger.debug("update");
        notifyItemChanged(selectedPosition);
        notifyItemChanged(SetScrollingActivity.scrollAnimation);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private ImageView icon;
        private ImageView selectionIcon;

        public EffectViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setTag(getAdapterPosition());
            label = (TextView) itemView.findViewById(R.id.item_label);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            selectionIcon = (ImageView) itemView.findViewById(R.id.item_icon_vi);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // NO_POSITION means the holder is not tied to a row, such as during removal, so the
            // tap is ignored.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemSelected(getAdapterPosition());
                // Moves the check mark to this row. selectedPosition keeps its value from the last
                // bind. selectedIcon is null while the selected row has not been bound yet.
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(View.INVISIBLE);
                }
                selectionIcon.setVisibility(View.VISIBLE);
                selectedIcon = selectionIcon;
            }
        }
    }


    public interface OnEffectSelectedListener {
        void onItemSelected(int idx);
    }
}
