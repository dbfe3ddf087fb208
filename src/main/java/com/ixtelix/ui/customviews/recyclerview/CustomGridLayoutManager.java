/*
 * Grid layout manager that keeps vertical scrolling off. Index errors raised by the base grid
 * during scrolling or layout become log entries and crash reports instead of crashes. A failed
 * layout pass also asks the main activity, when one is registered, to recover.
 */
package com.ixtelix.ui.customviews.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ixtelix.MyApplication;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.ui.activities.MainActivity;

public class CustomGridLayoutManager extends GridLayoutManager {
    /**
     * This flag is private and only read here, so it stays false and canScrollVertically returns
     * false whatever the base class allows.
     */
    private boolean mVerticalScrollEnabled = false;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return mVerticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stays 0 when the base scroll throws, so the caller sees that no distance was consumed.
        int scrolledBy = 0;
        try {
            scrolledBy = super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException iox) {
            Logger.error("=========== IndexOutOfBoundsException 001 ===============");
        }
        return scrolledBy;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ie) {
            CrashReporter.reportAndLog(ie);
            // May be null when no main activity is registered; recovery is then skipped and only
            // the crash report remains.
            MainActivity mainActivity = MyApplication.getMainActivity();
            if (mainActivity != null)
                mainActivity.recoverFromLayoutError();
        }
    }
}
