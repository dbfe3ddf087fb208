/*
 * Checks that choosing another grid size on the grid settings screen changes the number of cells
 * per page and re-pages the home screen. After the home screen restarts, its first page, and every
 * grid RecyclerView in its pager, must hold columns times rows cells and use the new column count
 * as the span. The chosen size is read only from the label text, in the form "columns * rows".
 */
package com.ixtelix.ui.activities.settings;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SetGridActivityTest {

    @Test
    public void choosingAGridRepagesTheHomeScreen() throws Exception {
        ActivityController<MainActivity> home = Home.start();
        home.pause().stop();
        SetGridActivity screen = Home.<SetGridActivity>open(new Intent(RuntimeEnvironment.getApplication(), SetGridActivity.class)).get();
        TextView label = screen.findViewById(R.id.tvGrid);
        String saved = label.getText().toString();
        // The right arrow moves the preview on to the next grid option; 1000 ms of idle lets the
        // label update before it is read.
        screen.findViewById(R.id.rightBtn).performClick();
        Home.idle(1000);
        String chosen = label.getText().toString();
        assertNotEquals("the next grid is previewed", saved, chosen);
        screen.findViewById(R.id.btn_select).performClick();
        assertTrue(screen.isFinishing());

        // restart followed by resume brings the home screen back to the front, where it has to
        // take up the new grid.
        home.restart();
        home.resume();
        Home.idle(1000);
        // Parses the label: for example, "4 * 5" splits into 4 columns and 5 rows, which makes 20
        // cells a page.
        String[] size = chosen.split(" \\* ");
        int columns = Integer.parseInt(size[0]), cells = columns * Integer.parseInt(size[1]);
        assertEquals(cells, AppGridLayout.getCellsPerPage());
        // The first page of apps is read at index 1 of the application's page list.
        ArrayList<com.ixtelix.model.AppCell> firstPage = ((MyApplication) RuntimeEnvironment.getApplication()).getPages().get(1);
        assertEquals("page re-paged", cells, firstPage.size());
        List<RecyclerView> grids = new ArrayList<>();
        collect(home.get().findViewById(R.id.container_view_pager), grids);
        assertFalse(grids.isEmpty());
        for (RecyclerView grid : grids) {
            // Every grid found must use the new column count and show a full page.
            assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(cells, grid.getAdapter().getItemCount());
        }
    }

    /**
     * Collects every RecyclerView with a GridLayoutManager under v, depth-first. A matching
     * RecyclerView's own children are not searched, so a grid nested inside another grid is not
     * collected.
     */
    private static void collect(View v, List<RecyclerView> grids) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager) {
            grids.add((RecyclerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), grids);
            }
        }
    }
}
