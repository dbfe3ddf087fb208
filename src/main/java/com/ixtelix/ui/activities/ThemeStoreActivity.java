/*
 * Shows tabbed pages of theme categories through a single CategoryPagerAdapter. The two buttons
 * swap its tab titles and variant in place, so the ViewPager and TabLayout stay bound to the same
 * adapter.
 */
package com.ixtelix.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.ui.pager.CategoryPagerAdapter;
import com.crashlytics.android.Crashlytics;

/**
 * Theme store: store tabs (new, hot, wallpapers) or, with the "extraMineTab" extra, the user's own
 * themes and wallpapers. The two buttons switch between the two tab sets.
 */
public class ThemeStoreActivity extends AppCompatActivity {

    private CategoryPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "ThemeStoreActivity");
        setContentView(R.layout.activity_theme_store);

        // Without the extra, the store tabs open first.
        boolean mineTab = getIntent().getBooleanExtra("extraMineTab", false);
        // Variant 0 is the store, any other variant the user's own tabs.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(
                mineTab ? R.array.theme_store_mine_tabs : R.array.theme_store_tabs), mineTab ? 1 : 0);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void showStoreTabs(View view) {
        // Public with a View parameter, the shape a layout onClick handler needs; it reuses the
        // adapter made in onCreate.
        pagerAdapter.setCategories(getResources().getStringArray(R.array.theme_store_tabs), 0);
    }

    public void showMineTabs(View view) {
        pagerAdapter.setCategories(getResources().getStringArray(R.array.theme_store_mine_tabs), 1);
    }
}
