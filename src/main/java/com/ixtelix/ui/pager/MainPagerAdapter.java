/*
 * Pages AppListFragment sections in a ViewPager and also listens to its page changes. With looping
 * on, it reports Integer.MAX_VALUE pages and maps a position to a section by modulo pageCount. The
 * static fragments map links adapter positions to live fragments; getItem adds entries,
 * destroyItem removes them, and the listener methods and static getSectionNumber read them. Page
 * selection updates the news indicator and drawer lock, scrolling preloads the neighbouring page,
 * and setPageCount forces a refresh in which getItemPosition decides which pages survive.
 */
package com.ixtelix.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.indicators.PageIndicators;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.fragments.AppListFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Keyed by adapter position, not by section; static so getSectionNumber can read it without an
     * instance.
     */
    private static SparseArray<AppListFragment> fragments = new SparseArray<>();
    private boolean refreshing;
    /**
     * Set by the first destroyItem and not cleared here, so from then on every new page takes its
     * section from a neighbour.
     */
    private boolean destroying;
    public static int pageCount;
    private int refreshCount;
    private int lastPreloaded;
    public static int currentPage;
    private int scrollState;
    public static boolean looping;

    //constructor
    public MainPagerAdapter(FragmentManager fm, int numOfPages, boolean looping) {
        super(fm);
        pageCount = numOfPages;
        MainPagerAdapter.looping = looping;
    }

    @Override
    public Fragment getItem(int position) {

        // Example with pageCount 3: position 7 gives section 7 % 3 = 1; a zero page count gives
        // section 0 rather than dividing by zero.
        int sectionNum = destroying ? getAdjacentPosition(position) :
                pageCount != 0 ? position % pageCount : 0;

        // once pages have been destroyed, the section number is derived from a neighbouring fragment

        AppListFragment frag = AppListFragment.newInstance(sectionNum);
        // Overwrites any fragment earlier stored for this position.
        fragments.put(position, frag);

        return frag;
    }

    /**
     * Prefers the left neighbour and gives the section after it, otherwise the section before the
     * right neighbour, wrapping at both ends. Example with pageCount 4: a left neighbour in
     * section 3 yields 0, and a right neighbour in section 2 yields 1. A neighbour with no adapter
     * yet gives 0 if on the left and pageCount - 1 if on the right.
     */
    public int getAdjacentPosition(int position) {
        boolean left = fragments.get(position - 1) != null;
        int adjacentPosition = position;
        int adjacentSectionNum;

        if (left)
            adjacentPosition--;
        else
            adjacentPosition++;

        final AppListFragment frag = fragments.get(adjacentPosition);
        if (frag == null) {
            // no neighbouring fragment known
            adjacentSectionNum = pageCount > 1 ? pageCount - 2 : 0;
        } else {
            AdapterSection adapter = frag.getAdapter();

            if (adapter == null) {
                adjacentSectionNum = left ? 0 : pageCount - 1;
            } else {
                int sectionIndex = MyApplication.getPageIndex(adapter.items);
                if (!left && sectionIndex == 0) {  // right neighbour is the first section

                    sectionIndex = pageCount - 1;
                } else if (left && sectionIndex == pageCount - 1) {  // left neighbour is the last section

                    sectionIndex = 0;

                } else {
                    sectionIndex = left ? sectionIndex + 1 : sectionIndex - 1;
                }
                adjacentSectionNum = sectionIndex;
            }
        }

        return adjacentSectionNum;
    }

    public AppListFragment getFragment(int index) {

        return fragments.get(index);
    }


    @Override
    public int getCount() {
        // A single looping page reports one page, so it cannot be swiped endlessly.
        if (!looping)
            return pageCount;

        if (pageCount == 1)
            return pageCount;

        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroying = true;

        AppListFragment frag = (AppListFragment) object;
        // SparseArray.indexOfValue compares by identity; -1 when the fragment is not stored, in
        // which case nothing is removed.
        int index = fragments.indexOfValue(frag);
        if (fragments.size() > index && index >= 0)
            fragments.removeAt(index);

        // Failures inside the state adapter are reported rather than rethrown, so page teardown
        // never crashes the pager.
        try {
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            CrashReporter.report(e);
        } catch (OutOfMemoryError oom) {
            CrashReporter.reportError(oom);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // Refreshing is only true inside setPageCount, and a single page is never repositioned.
        if (refreshing && pageCount != 1) {
            Logger.debug("numOfPages:" + pageCount);
            // setPageCount starts the counter at -1, so the first fragment checked sees 0 and the
            // second sees 1.
            refreshCount++;

            AppListFragment frag = (AppListFragment) object;
            int secNum = -1;
            // A fragment without an adapter throws here and is always rebuilt.
            try {
                AdapterSection adapter = frag.getAdapter();
                secNum = MyApplication.getPageIndex(adapter.items);
            } catch (NullPointerException e) {
                CrashReporter.reportAndLog(e);
                Logger.error("NullPointerException");
                return POSITION_NONE;
            }


            if (secNum == POSITION_NONE) {
                return POSITION_NONE;
            }

            // Fragments showing section 0 always keep their place.
            if (secNum == 0) {
                return super.getItemPosition(object);
            } else {
                Logger.debug("secNum:" + secNum);
            }
            // only the second fragment checked in a refresh (refreshCount 1) keeps its position
            if (refreshCount == 1) {
                // The surviving fragment has its section stored again in both the fragment and its
                // adapter.
                frag.sectionNumber = secNum;
                frag.getAdapter().sectionNum = secNum;
                return super.getItemPosition(object);
            }

            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    public void setPageCount(final int numOfPages) {
        // An unchanged count does nothing, so no refresh runs.
        if (numOfPages != pageCount) {
            pageCount = numOfPages;

            refreshing = true;
            refreshCount = -1;
            try {
                // The pager calls getItemPosition for each page synchronously inside this call,
                // which is why refreshing is cleared right after.
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
                CrashReporter.reportAndLog(e);
            }

            refreshing = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!MainActivity.isRunning)
            return;

        int preloadPage;
        // position equals currentPage while swiping toward the next page, so that page is
        // preloaded; while settling, the current page is preloaded instead. Otherwise the previous
        // page is.
        if (position == currentPage) {
            preloadPage = currentPage + 1;
            if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                preloadPage--;
            }
        } else {
            preloadPage = currentPage - 1;
        }

        // lastPreloaded keeps one drag from preloading the same page repeatedly; it is reset to -1
        // when a new drag starts.
        if (fragments.get(preloadPage) != null && lastPreloaded != preloadPage) {
            lastPreloaded = preloadPage;
            AdapterSection adapter = fragments.get(preloadPage).getAdapter();
            if (adapter != null)
                adapter.preload(false);
        }

    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("position:  " + position);
        currentPage = position;
        updateNewsBadge(position);
        updateDrawerLock(position);
    }

    private void updateDrawerLock(int position) {
        if (!AppGridLayout.infiniteScroll) {
            MainActivity mainActivity = MyApplication.getMainActivity();
            if (mainActivity == null || mainActivity.drawerLayout == null)
                return;

            // The drawer can be opened only on section 0; an unknown section (-1) locks it closed.
            if (getSectionNumber(position) == 0)
                mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            else
                mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                lastPreloaded = -1;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // When scrolling stops in infinite-scroll mode, every stored adapter refreshes,
                // and the current page's screen is told through the context of its first attached
                // view.
                if (MainActivity.isRunning && AppGridLayout.infiniteScroll) {
                    for (int i = 0; i < fragments.size(); i++) {
                        int key = fragments.keyAt(i);
                        AdapterSection adapter = fragments.get(key).getAdapter();
                        if (adapter != null) {
                            if (key != currentPage) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                if (adapter.getAttachedViews().size() > 0) {
                                    ((MainActivity) adapter.getAttachedViews().get(0).getContext()).onCurrentPageRefreshed();
                                }
                            }
                        }
                    }

                }
                break;

        }
    }


    private void updateNewsBadge(int position) {
        int sectionIndex = getSectionNumber(position);
        if (sectionIndex == -1) {
            return;
        }
        MainActivity mainActivity = MyApplication.getMainActivity();
        if (mainActivity != null) {
            // With news shown, indicators are shifted by one, e.g. section 2 lights indicator 3.
            final int newsOffset = PreferenceStore.getBooleanPreference(R.string.key_show_news, true) && !AppGridLayout.infiniteScroll ? 1 : 0;
            PageIndicators.checkIndicator(mainActivity, sectionIndex + newsOffset);
        } else {
            Logger.error("mainActivity is null");
        }


    }

    /**
     * Returns -1 when no fragment is stored for the position; otherwise the section comes from the
     * adapter's items, or from the fragment's stored number if it has no adapter yet.
     */
    public static int getSectionNumber(int position) {
        try {
            AppListFragment frag = fragments.get(position);

            if (frag == null)
                return -1;

            AdapterSection adapter = frag.getAdapter();
            return adapter != null ?
                    MyApplication.getPageIndex(adapter.items) : frag.sectionNumber;
        } catch (NullPointerException e) {
            return -1;
        }
    }
}
