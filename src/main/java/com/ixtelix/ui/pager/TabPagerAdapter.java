/*
 * Two fixed tabs, weather at position 0 and its settings at position 1, both recreated whenever
 * notifyDataSetChanged is called.
 */
package com.ixtelix.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixtelix.ui.fragments.WeatherFragment;
import com.ixtelix.ui.fragments.WeatherSettingsFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    //constructor
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        switch (position) {
            case 0:
                result = WeatherFragment.newInstance();
                break;
            case 1:
                result = WeatherSettingsFragment.newInstance();
                break;
        }

        // Positions other than 0 and 1 yield null, but getCount limits the pager to these two.
        return result;
    }


    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public int getItemPosition(final Object object) {
        // pages are always recreated on refresh
        return POSITION_NONE;
    }

}
