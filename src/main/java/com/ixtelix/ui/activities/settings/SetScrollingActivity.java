/*
 * Previews and stores the page-scroll animation used for ViewPager transitions. onCreate builds
 * the pager at item 1000, replaces its internal Scroller with FixedSpeedScroller, and applies the
 * transformer stored under key_scroll_animation. changeAnimation saves a new id, reapplies the
 * transformer and advances one page so the new effect plays. setupPager must run first, because it
 * assigns pager, which the other two steps use.
 */
package com.ixtelix.ui.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.pager.ScrollPagerAdapter;
import com.ixtelix.ui.transform.Transformers;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class SetScrollingActivity extends AppCompatActivity {
    /**
     * Transformer id loaded by applyPageTransformer, defaulting to 0 when nothing is stored.
     */
    public static int scrollAnimation;
    private ViewPager pager;
    private ScrollPagerAdapter pagerAdapter;
    private int currentPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SetScrollingActivity");
        Logger.debug("onCreate");
        setContentView(R.layout.activity_set_scrolling);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setupPager();
        setFixedScroller();
        applyPageTransformer();
    }

    private void setupPager() {
        pagerAdapter = new ScrollPagerAdapter(getSupportFragmentManager(), 0);
        pager = findViewById(R.id.container_view_pager);
        pager.setAdapter(pagerAdapter);
        // Starting at item 1000 leaves items on both sides to page through.
        currentPage = 1000;
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                PageSelectable selectedPage = ((PageSelectable) pagerAdapter.instantiateItem(pager, i));
                selectedPage.onPageSelected();

                PageSelectable oldPage = ((PageSelectable) pagerAdapter.instantiateItem(pager, currentPage));
                oldPage.onPageUnSelected();

                // Updated after both notifications, so the old page is found at the previous
                // currentPage.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void applyPageTransformer() {
        scrollAnimation = PreferenceStore.getIntPreference(R.string.key_scroll_animation, 0);
        // The first argument true asks ViewPager to draw pages from last to first.
        pager.setPageTransformer(true, Transformers.getTransformerById(scrollAnimation));
    }

    private void saveScrollAnimation(int animId) {
        PreferenceStore.setPreference(R.string.key_scroll_animation, animId);
    }

// region Listeners

    public void changeAnimation(int animId) {
        saveScrollAnimation(animId);
        applyPageTransformer();
        // Moving one item forward plays a transition with the newly set transformer.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    private void setFixedScroller() {
        try {
            Field mScroller;
            // Reaches ViewPager's private mScroller field by reflection and swaps in a
            // FixedSpeedScroller with an accelerating interpolator.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), new AccelerateInterpolator());
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void onBackBtn(View view) {
        finish();
    }
    // endregion Listeners

    public interface PageSelectable {
        void onPageUnSelected();

        void onPageSelected();
    }

    public static class FixedSpeedScroller extends Scroller {

        /**
         * Every scroll lasts 600 ms, whatever duration ViewPager requests.
         */
        private int scrollDuration = 600;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
