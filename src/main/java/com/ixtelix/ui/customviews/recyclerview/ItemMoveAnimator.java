/*
 * Default item animator that tags the item view and any close icon with the holder's adapter
 * position after each animation ends. A global flag can also make move animations instant.
 */
package com.ixtelix.ui.customviews.recyclerview;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import com.ixtelix.R;
import com.ixtelix.ui.holders.BaseViewHolder;

/**
 * Item animator that can switch off move animations and tags each item view with its adapter position
 */
public class ItemMoveAnimator extends DefaultItemAnimator {

    /**
     * Captured from the base animator in the constructor so animateMove can restore the normal
     * duration after the flag is cleared; being static, it is shared by every instance.
     */
    private static long defaultMoveDuration;

    public static boolean disableMoveAnimation = false;

    public ItemMoveAnimator() {
        defaultMoveDuration = super.getMoveDuration();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        // set item position to view tag
        if (item.getAdapterPosition() != RecyclerView.NO_POSITION) {
            item.itemView.setTag(R.string.tagPositionNum, item.getAdapterPosition());

            if (item instanceof BaseViewHolder && ((BaseViewHolder) item).closeIcon != null) {
                ((BaseViewHolder) item).closeIcon.setTag(R.string.tagPositionNum, item.getAdapterPosition());
            }
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {

        if (disableMoveAnimation) {
            super.setMoveDuration(0);
        } else {
            super.setMoveDuration(defaultMoveDuration);
        }

        return super.animateMove(holder, fromX, fromY, toX, toY);
    }


}
