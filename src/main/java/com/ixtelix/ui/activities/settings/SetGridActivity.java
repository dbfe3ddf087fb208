/*
 * Lets the user page through grid layouts and apply one. The pager opens at the saved grid index
 * plus 1000, the arrow buttons move it one item at a time, and each page change notifies the new
 * and the old page through PageSelectable. previewGrid records a tentative selectedGrid and
 * updates the label. The select button applies and stores it only when it differs from savedGrid;
 * back closes without saving.
 */
package com.ixtelix.ui.activities.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.pager.ScrollPagerAdapter;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class SetGridActivity extends AppCompatActivity {
    /**
     * Set in pixels by computePreviewHeight during onCreate, before the pager is built.
     */
    public static int previewHeight;
    private static int savedGrid;
    private static ArrayList<String> gridNames;
    private ViewPager pager;
    private ScrollPagerAdapter pagerAdapter;
    private int selectedGrid, currentPage;
    private TextView gridLabel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SetGridActivity");
        setContentView(R.layout.activity_set_grid);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        computePreviewHeight();
        bindViews();
        gridNames = AppGridLayout.getGridLabels();
        savedGrid = AppGridLayout.getGridIndex();
        selectedGrid = savedGrid;
        Logger.debug("Current grid: " + savedGrid);
        // The label is filled only when the saved index falls inside the label list.
        if (gridLabel != null && gridNames != null && savedGrid < gridNames.size())
            gridLabel.setText(gridNames.get(savedGrid));

        setupPager();
    }

    private void computePreviewHeight() {
        // Screen height in dp minus the status bar and two 60 dp amounts, converted to pixels;
        // e.g. 640 dp with a 24 dp status bar gives 640 - 24 - 120 = 496 dp before conversion.
        previewHeight = AppGridLayout.dpToPx(
                AppGridLayout.getScreenHeightDp() - AppGridLayout.getStatusBarHeightDp() - 60 - 60);
    }

    private void bindViews() {
        gridLabel = findViewById(R.id.tvGrid);
        pager = findViewById(R.id.container_view_pager);
        findViewById(R.id.leftBtn).setOnClickListener(buttonListener);
        findViewById(R.id.rightBtn).setOnClickListener(buttonListener);
        findViewById(R.id.btn_select).setOnClickListener(buttonListener);
    }

    private void setupPager() {
        pagerAdapter = new ScrollPagerAdapter(getSupportFragmentManager(), 1);
        pager.setAdapter(pagerAdapter);
        // The offset of 1000 leaves items to the left for paging back; e.g. saved grid 2 opens on
        // item 1002.
        currentPage = savedGrid + 1000;
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // instantiateItem is used to fetch the page object at each position. The new page
                // is told it is selected before the old page at currentPage is told it is not; a
                // page that does not implement PageSelectable fails the cast.
                PageSelectable selectedPage = ((PageSelectable) pagerAdapter.instantiateItem(pager, i));
                selectedPage.onPageSelected();

                PageSelectable oldPage = ((PageSelectable) pagerAdapter.instantiateItem(pager, currentPage));
                oldPage.onPageUnSelected();

                // Updated last, so during the calls above currentPage still names the previous
                // page.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leftBtn:
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                    break;
                case R.id.rightBtn:
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    break;
                case R.id.btn_select:
                    // Nothing is written when the user confirms the grid that is already saved;
                    // the screen closes either way.
                    if (selectedGrid != savedGrid) {
                        // Applies the index in AppGridLayout and also stores it under
                        // key_apps_grid.
                        AppGridLayout.setGridIndex(selectedGrid, getApplicationContext());
                        saveGrid(selectedGrid);
                        Logger.debug("setNewGridInShPref: " + selectedGrid);
                    }
                    finish();
                    break;
            }
        }
    };

    // region Listeners
    private void saveGrid(int grid) {
        PreferenceStore.setPreference(R.string.key_apps_grid, grid);
    }

    /**
     * Records the grid being previewed without saving it; grid must be a valid index into
     * gridNames for the label lookup.
     */
    public void previewGrid(int grid) {
        selectedGrid = grid;
        Logger.debug("tempNewCurrentGrid: " + selectedGrid);
        gridLabel.setText(gridNames.get(grid));
    }

    public void onBackBtn(View view) {
        finish();
    }
    // endregion Listeners

    public interface PageSelectable {
        void onPageUnSelected();

        void onPageSelected();
    }
}
