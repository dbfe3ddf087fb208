/*
 * Home screen pager that drives dragging app icons between pages and gates paging with a static
 * swipeEnabled flag, which CustomConstraintLayout also reads. A drag start hides the dragged view,
 * remembers its position tag and, once per drag, adds an empty page and notifies MainActivity.
 * Drag locations go to an open folder view if one is enlarged, and otherwise turn the page near
 * the left or right edge. A drag end restores the view, clears an enlarged folder that has closed
 * and validates the layout.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.pager.MainPagerAdapter;

public class MainSectionsViewPager extends ViewPager {

    private int dragPosition;
    /**
     * The drag-start event, kept so it can be replayed after a page turn; it is non-null only
     * while a drag is in progress.
     */
    private DragEvent lastDragEvent;
    /**
     * Set once an enlarged folder accepts an outside drag location; later locations of the same
     * drag are not sent to it again.
     */
    public boolean dragHandled;
    /**
     * Guards the once-per-drag empty page, since the start event also arrives again through
     * redispatchLastDrag.
     */
    private boolean dragStarted;
    /**
     * Blocks edge page turns until resetPageTurnTask runs 1200 ms after a turn.
     */
    private boolean pageTurning;
    /**
     * Static, so every instance and CustomConstraintLayout share it; each constructor resets it to
     * true.
     */
    public static boolean swipeEnabled;

    public MainSectionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
    }

    private Runnable resetPageTurnTask = new Runnable() {
        @Override
        public void run() {
            pageTurning = false;
        }
    };

    /**
     * Lets the children handle the event first and returns their result; requires the context to
     * be a MainActivity.
     */
    @Override
    public boolean dispatchDragEvent(@NonNull DragEvent e) {
        boolean ret = super.dispatchDragEvent(e);
        int action = e.getAction();
        MainActivity mainActivity = (MainActivity) getContext();
        View v;
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                lastDragEvent = e;
                dragHandled = false;
                v = (View) e.getLocalState();
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                    dragPosition = (int) v.getTag(R.string.tagPositionNum);
                }
                if (!dragStarted) {
                    dragStarted = true;
                    HomeLayoutHelper.addEmptyPage(((MyApplication) mainActivity.getApplication()).getPages(), AppGridLayout.getCellsPerPage());
                    mainActivity.onDragStarted();
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (mainActivity.enlargedView != null && mainActivity.enlargedView instanceof EnlargeFolderView) {
                    if (!dragHandled) {
                        dragHandled = ((EnlargeFolderView) mainActivity.enlargedView).handleOutsideTouch((int) e.getX(), (int) e.getY(), dragPosition);
                    }
                } else {
                    if (!pageTurning) {
                        handleDragEdge(e);
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                lastDragEvent = null;
                dragStarted = false;
                v = (View) e.getLocalState();
                if (v != null)
                    v.setVisibility(View.VISIBLE);

                if (mainActivity.enlargedView != null && mainActivity.enlargedView instanceof EnlargeFolderView && !EnlargeFolderView.isOpen) {
                    if (dragPosition < 9) {
                        ((EnlargeFolderView) mainActivity.enlargedView).notifyFolderRemoved();
                    }
                    mainActivity.enlargedView = null;
                }
                HomeLayoutHelper.validateAfterDrag(mainActivity);
                break;
        }
        return ret;
    }

    /**
     * The edges are the outer 5% of the content width. With 1000 px, x below 50 turns back unless
     * on page 0, and x above 950 turns forward. The forward test reads as: looping, or not on the
     * last page, or (currentPage below pageCount with infinite scroll off and news shown), because
     * && binds tighter than ||.
     */
    private void handleDragEdge(DragEvent e) {
        float leftDragEdge = .05f * AppGridLayout.getContentWidth();
        float rightDragEdge = .95f * AppGridLayout.getContentWidth();
        if (e.getX() < leftDragEdge) {
            if (MainPagerAdapter.currentPage != 0) {
                movePage(-1);
            }
        } else if (e.getX() > rightDragEdge) {
            if (MainPagerAdapter.looping ||
                    MainPagerAdapter.currentPage < MainPagerAdapter.pageCount - 1 ||
                    MainPagerAdapter.currentPage < MainPagerAdapter.pageCount &&
                            !AppGridLayout.infiniteScroll &&
                            PreferenceStore.getBooleanPreference(R.string.key_show_news, true)) {
                movePage(1);
            }
        }
    }

    /**
     * Moves one page with wrap-around, for example from item 4 of 5 forward to item 0. It replays
     * the drag start so the new page's views receive it, then schedules the end of the turn
     * lockout. setCurrentItem here is the override, which does nothing while swiping is disabled,
     * and a missing adapter surfaces as the caught NullPointerException.
     */
    private void movePage(int pageOffset) {
        Logger.debug("movePage");
        try {
            int currentItem = getCurrentItem();
            pageTurning = true;
            // Wraps from the first page to the last and back instead of stopping at the ends.
            if (getCurrentItem() == 0 && pageOffset == -1)
                currentItem = getAdapter().getCount() - 1;
            else if (currentItem == getAdapter().getCount() - 1 && pageOffset == 1)
                currentItem = 0;
            else
                currentItem += pageOffset;
            setCurrentItem(currentItem, true);
            redispatchLastDrag();
            postDelayed(resetPageTurnTask, 1200);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void redispatchLastDrag() {
        if (lastDragEvent != null) {
            dispatchDragEvent(lastDragEvent);
        }
    }

    /**
     * Touches scroll the pager only while swipeEnabled is set; an IllegalArgumentException from
     * the framework is reported and the flag alone is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled;
        try {
            handled = swipeEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            CrashReporter.reportAndLog(ex);
            handled = swipeEnabled;
        }

        return handled;
    }

    /**
     * Programmatic page changes are also ignored while swiping is disabled, in both overloads.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (swipeEnabled)
            super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (swipeEnabled)
            super.setCurrentItem(item);
    }

    /**
     * Writes the static flag, so it affects every instance and CustomConstraintLayout's
     * interception.
     */
    public void setSwipeEnabled(boolean enabled) {
        MainSectionsViewPager.swipeEnabled = enabled;
    }

    public boolean isDragging() {
        return lastDragEvent != null;
    }
}
