/*
 * Handles drag and drop onto home cells. onDrag routes enter, drop and end events, and drop picks
 * one of three moves from the source and target view types. After a handled drop it notifies this
 * section's adapter, notifies the source adapter if that is a different section, and saves all
 * pages. handleDrag is the entry for drops that land outside any cell and only works once homeView
 * has been set.
 */
package com.ixtelix.ui.adapters.drag;

import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.model.AppCell;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.holders.BaseViewHolder;

import java.util.ArrayList;

/**
 * Drop target of every cell of one home section (sectionNum -2 is the dock). The drag's local
 * state is the dragged cell view, tagged with its section (-1 when it comes from an open
 * folder), position and adapter; the clip label carries the source position, which stays true
 * when a page turn rebinds that view to another cell.
 * A dragged app dropped on an app or a folder joins it (a folder is made), dropped on a widget
 * it takes the widget's place (the widget moves to a free cell); anything else dropped on an
 * empty cell, or a folder/widget dropped anywhere, swaps places with the target.
 */
public class HomeDragHandler implements View.OnDragListener {
    /** The dock's empty cell, which takes drops on the dock outside any cell. */
    public View homeView;

    /**
     * This section's adapter. It is notified after every handled drop, and its listener receives
     * dock hover positions.
     */
    private final AdapterSection adapter;
    /**
     * The list the swap branch writes into at the target position.
     */
    private final ArrayList<AppCell> items;
    private final int sectionNum;

    public HomeDragHandler(AdapterSection adapter, ArrayList<AppCell> items, int sectionNum) {
        this.adapter = adapter;
        this.items = items;
        this.sectionNum = sectionNum;
    }

    @Override
    public boolean onDrag(View target, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                // a drag over the dock makes room for one more cell there
                if (sectionNum == -2 && target.getTag(R.string.tagPositionNum) != null) {
                    // The cast unboxes the Integer position that the cell carries as a tag.
                    adapter.listener.onPositionSelected((int) target.getTag(R.string.tagPositionNum));
                }
                break;
            case DragEvent.ACTION_DROP:
                drop((View) event.getLocalState(), target, event);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // A static flag, cleared at the end of every drag whether or not a drop was
                // handled.
                MainActivity.isDragging = false;
                break;
        }
        // Returning true for every action keeps this view receiving the remaining events of the
        // drag.
        return true;
    }

    /**
     * A drop on the dock outside its cells goes to the dock's empty cell.
     */
    public void handleDrag(DragEvent event) {
        if (homeView != null) {
            drop((View) event.getLocalState(), homeView, event);
        }
    }

    private void drop(View dragged, View target, DragEvent event) {
        // The target must carry a holder with a non-null itemGroup; otherwise the drop is ignored.
        BaseViewHolder holder = (BaseViewHolder) target.getTag(R.string.tagViewHolder);
        if (dragged == null || dragged == target || holder == null || holder.itemGroup == null) {
            return;
        }
        Crashlytics.setString("HomeDragHandler", "drop");
        int targetPosition = holder.getAdapterPosition();
        int targetType = holder.getItemViewType();
        Object source = dragged.getTag(R.string.tagAdapter);
        // The dragged view must carry an Integer tagSectionNum, or this cast throws.
        boolean fromFolder = (int) dragged.getTag(R.string.tagSectionNum) == -1;
        int sourceType = fromFolder ? 1 : ((BaseViewHolder) dragged.getTag(R.string.tagViewHolder)).getItemViewType();
        // View types 1, 2, 4 and 5 count as apps, and every folder source counts as type 1.
        boolean draggedApp = sourceType == 1 || sourceType == 2 || sourceType == 4 || sourceType == 5;
        Logger.debug("drop type " + sourceType + " on section " + sectionNum + " type " + targetType);

        // && binds tighter than ||. The first branch therefore takes either a folder item dropped
        // on an empty cell, or an app dropped on a target of type 1 to 5.
        if (targetType == 0 && fromFolder || draggedApp && (targetType == 1 || targetType == 2
                || targetType == 3 || targetType == 4 || targetType == 5)) {
            HomeLayoutHelper.moveDraggedApp(dragged, target);
        } else if (draggedApp && targetType >= 100) {
            HomeLayoutHelper.dropAppOnPage(dragged, target, target.getContext());
        } else if (!fromFolder && source instanceof AdapterSection && targetPosition != RecyclerView.NO_POSITION) {
            ArrayList<AppCell> sourceItems = ((AdapterSection) source).items;
            // The clip label must parse as an int. Example: label "3" with targetPosition 7 swaps
            // sourceItems[3] with items[7], even across sections.
            int sourcePosition = Integer.parseInt(event.getClipDescription().getLabel().toString());
            AppCell moved = sourceItems.get(sourcePosition);
            sourceItems.set(sourcePosition, items.get(targetPosition));
            items.set(targetPosition, moved);
        } else {
            // Any other combination changes nothing and skips both the refresh and the save.
            return;
        }
        adapter.notifyDataSetChanged();
        // The source adapter is refreshed separately only when it belongs to another section.
        if (source instanceof AdapterSection && source != adapter) ((AdapterSection) source).notifyDataSetChanged();
        // Saves all pages held by the application; the first argument is passed as null.
        HomeLayoutHelper.saveAndRefreshAt(null, ((MyApplication) target.getContext().getApplicationContext()).getPages());
    }
}
