/*
 * Pager that ignores touch paging until setSwipeEnabled(true) is called; the flag is per instance
 * and starts false in both constructors.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipableViewPager extends ViewPager {
    public boolean swipeEnabled;

    public NonSwipableViewPager(Context context) {
        super(context);
        swipeEnabled = false;
    }

    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = false;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }


    /**
     * With the flag off, neither interception nor touch handling reaches ViewPager, so touches
     * pass through; setCurrentItem still works.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
