/*
 * Serves one ThemeFragment tab per entry in the categories array, which also supplies the tab
 * titles, while the fragment shown at each position depends on position and variant. Variant 0
 * maps positions 0, 1 and 2 to new, hot and wallpaper; any other variant maps position 1 to
 * wallpaper. setCategories swaps the data and forces every page to be rebuilt through
 * getItemPosition.
 */
package com.ixtelix.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixtelix.ui.fragments.ThemeFragment;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private String[] categories;
    private int variant;
    private boolean refreshing;

    //constructor
    public CategoryPagerAdapter(FragmentManager fm, String[] categories,int variant) {
        super(fm);
        this.categories = categories;
        this.variant = variant;
    }

    @Override
    public Fragment getItem(int position) {

        boolean storeTabs = variant == 0;
        String cat;
        switch (position) {
            case 0:
                cat = "category_new";
                break;
            case 1:
                // Example: variant 1, position 1 gives "category_wallpaper", so the fragment gets
                // true for both later flags.
                cat = storeTabs ? "category_hot" : "category_wallpaper";
                break;
            case 2:
                cat = "category_wallpaper";
                break;

            // Positions past the mapping, when the array is longer, fall back to "category_new".
            default:
                cat = "category_new";
        }

        // The second argument is true only for the wallpaper tab; the third is true for every
        // variant other than 0.
        return ThemeFragment.newInstance(cat, cat.equals("category_wallpaper"), !storeTabs);
    }


    @Override
    public int getCount() {
        return categories.length ;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position];
    }

    @Override
    public int getItemPosition(final Object object) {

        // Returning POSITION_NONE makes the pager drop and recreate each page while setCategories
        // refreshes.
        return refreshing ? POSITION_NONE : super.getItemPosition(object);
    }

    public void setCategories(String[] categories, int variant) {

        // A null array keeps the old tabs, but the new variant still applies and every page is
        // still rebuilt.
        if(categories != null) {this.categories = categories;}
        this.variant = variant;

        // notifyDataSetChanged queries getItemPosition synchronously, so the flag only needs to be
        // true for that call.
        refreshing = true;
        notifyDataSetChanged();
        refreshing = false;
    }
}
