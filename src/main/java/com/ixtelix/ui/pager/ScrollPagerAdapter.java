/*
 * Endless pager that builds a GridPageFragment for each position when pageType is 1 and a
 * ScrollingFragment for any other type. Grid pages receive a grid index wrapped into 0 to
 * gridCount - 1, counted from position 1000.
 */
package com.ixtelix.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.fragments.GridPageFragment;
import com.ixtelix.ui.fragments.ScrollingFragment;

public class ScrollPagerAdapter extends FragmentPagerAdapter {

    private int pageType;

    public ScrollPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.pageType = type;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result;
        switch (pageType) {
            case 1:
                result = GridPageFragment.newInstance(getInitialPosition(position));
                break;
            case 0:
                Logger.debug("TYPE_SCROLLING");
                result = new ScrollingFragment();
                break;
            default:
                result = new ScrollingFragment();
        }
        return result;
    }

    @Override
    public int getCount() {
        // Effectively endless; getInitialPosition keeps grid indexes in range.
        return Integer.MAX_VALUE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages carry no titles.
        return null;
    }

    /**
     * Example with 4 grid points: position 998 gives -2, raised to 2; position 1005 gives 5,
     * lowered to 1; position 1000 gives 0.
     */
    private int getInitialPosition(int position) {
        int gridCount = AppGridLayout.getGridPointCount();
        //in this case we infinitely scroll
        int startingPosition = 1000;
        int result = position - startingPosition;

        while (result < 0) {
            result += gridCount;
        }
        while (result > gridCount - 1) {
            result -= gridCount;
        }

        return result;
    }
}
