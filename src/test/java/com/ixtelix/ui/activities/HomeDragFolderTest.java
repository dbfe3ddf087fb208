/*
 * Exercises drag and drop on the home pages and inside an opened folder with synthetic platform
 * drag events. The tests move an app to an empty cell, join apps into a folder, carry one back a
 * page by holding it at the pager's left edge, rename a folder and drag an app out of it. Two
 * tests then stop the home so the layout is saved, read it back with HomeLayoutHelper.loadData and
 * start again to check the saved cells. Sections count from the first app page, so section s is
 * pages index s + 1.
 */
package com.ixtelix.ui.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.OffersService;
import com.ixtelix.model.AppCell;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;

import static com.ixtelix.ui.activities.HomeTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeDragFolderTest {
    private ActivityController<MainActivity> home;

    @After
    public void leave() {
        home.pause().stop().destroy();
    }

    /**
     * Skips the page at index 0, e.g. cellAt(0, 13) reads pages index 1, position 13, and section
     * -1 would read index 0.
     */
    private static AppCell cellAt(int section, int position) {
        return app().getPages().get(section + 1).get(position);
    }

    /**
     * Lists the package names of a cell's items in order, separated by spaces. An empty cell gives
     * "", so several results can be concatenated and compared with "".
     */
    private static String names(AppCell cell) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cell.items.size(); i++) sb.append(cell.items.get(i).packageName).append(' ');
        return sb.toString().trim();
    }

    /** A long press on the cell, held at the left edge until the pager turns back to the first page, dropped there at position. */
    private static void dragToThePreviousPage(MainActivity a, View dragged, int position) {
        // The drag start and end go to the whole window, while the hover goes only to the pager.
        View window = a.getWindow().getDecorView();
        press(dragged);
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, dragged));
        idle(200);
        // x = 5 lies at the pager's left edge; holding there for 1500 ms of looper time is
        // expected to turn the pager back one page.
        a.viewPager.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, 5, 600, dragged));
        idle(1500);
        // Before the drop, the current page's adapter must hold the very list at pages index 1,
        // which is section 0; otherwise the drop would land on the wrong page.
        assertSame(app().getPages().get(1), ((com.ixtelix.ui.adapters.AdapterSection) currentPage(a).getAdapter()).items);
        // The drop target is looked up on the page that is now current, so it comes from the views
        // bound after the turn.
        at(currentPage(a), position).dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, 1, 1, dragged));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, dragged));
        settle();
    }

    @Test
    public void dragMovesJoinsAndChangesPagesAndTheLayoutSurvivesARestart() throws Exception {
        home = startHome();
        MainActivity a = home.get();
        // The positions listed below are those of section 1, the page the indicator click is
        // expected to show.
        a.indicatorsLayout.performClick();
        idle(500);
        // page 2: 5 chrome, 6 facebook, 8 youtube, 9 spotify, 10 whatsapp, 11.. empty
        dragTo(a, cell(currentPage(a), "com.whatsapp"), at(currentPage(a), 14));
        // Moving to an empty cell leaves the source cell empty instead of shifting the other
        // cells.
        assertEquals("com.whatsapp", names(cellAt(1, 14)));
        assertEquals("", names(cellAt(1, 10)));

        dragTo(a, cell(currentPage(a), "com.android.chrome"), cell(currentPage(a), "com.facebook.katana"));
        // The target's app stays first and the dragged app is appended. A new folder gets the
        // default name "Name me", and its holder's view type becomes 3.
        assertEquals("com.facebook.katana com.android.chrome", names(cellAt(1, 6)));
        assertEquals("Name me", cellAt(1, 6).getCategory());
        assertEquals(3, holder(at(currentPage(a), 6)).getItemViewType());
        // A third app dropped on an existing folder cell joins it rather than making a new folder.
        dragTo(a, cell(currentPage(a), "com.google.android.youtube"), at(currentPage(a), 6));
        assertEquals(3, cellAt(1, 6).items.size());

        // to the first page: held at the left edge, the pager turns back a page
        dragToThePreviousPage(a, cell(currentPage(a), "com.spotify.music"), 13);
        assertEquals("com.spotify.music", names(cellAt(0, 13)));
        assertEquals(3, app().getPages().size()); // the page added for the drag is gone again

        // a restart reads the saved layout
        home.pause().stop().destroy();
        settle();
        app().setPages(HomeLayoutHelper.loadData());
        // start is called directly because the preferences startSaved would set are still in place
        // from the first start.
        home = start(null);
        assertEquals("com.spotify.music", names(cellAt(0, 13)));
        assertEquals("com.facebook.katana com.android.chrome com.google.android.youtube", names(cellAt(1, 6)));
        assertEquals("com.whatsapp", names(cellAt(1, 14)));
        // The three source cells must all be empty, so their names concatenate to "".
        assertEquals("", names(cellAt(1, 5)) + names(cellAt(1, 9)) + names(cellAt(1, 10)));
    }

    @Test
    public void aDragFromAFullPageToAnotherMovesTheDraggedAppThoughThePageTurnRebindsItsView() throws Exception {
        // Thirty extra launcher apps, app10 to app39, fill section 1 so that the dragged app sits
        // among its last cells.
        for (int i = 10; i < 40; i++) {
            install("com.example.app" + i, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
                addCategory(Intent.CATEGORY_LAUNCHER);
            }});
        }
        home = startHome();
        MainActivity a = home.get();
        a.indicatorsLayout.performClick();
        idle(500);
        // one of the last cells of a full page 2: the refresh after the turn gives its view to another cell
        int[] from = find(app().getPages(), "com.example.app27");
        dragToThePreviousPage(a, cell(currentPage(a), "com.example.app27"), 13);
        home.pause().stop().destroy(); // a restart reads what the stop saved
        settle();
        app().setPages(HomeLayoutHelper.loadData());
        home = start(null);
        assertEquals("com.example.app27", names(cellAt(0, 13)));
        // The source cell must be empty after the restart even though its view was rebound to
        // another cell during the turn.
        assertEquals("", names(cellAt(from[0], from[1])));
        // Cell 6 of the source section must still hold app10, so no other cell's content moved
        // along with the reused view.
        assertEquals("com.example.app10", names(cellAt(from[0], 6)));
    }

    @Test
    public void folderOpensRenamesShowsOffersAndLetsAnAppOut() throws Exception {
        loadSavedLayout();
        // Cells 7 and 3 are emptied into cell 6, giving a three-app folder under the default name.
        makeFolder(app().getPages().get(2), "Name me", 6, 7, 3); // facebook, gmail, calculator
        // Both offers carry the category Social, which the folder only gets after the rename
        // below.
        StartAppNativeAd.setTestAds(Arrays.asList(
                new NativeAdDetails("Offer One", "http://127.0.0.1:8089/one.png", "com.offer.one", "Social", 4f),
                new NativeAdDetails("Offer Two", "http://127.0.0.1:8089/two.png", "com.offer.two", "Social", 4f)));
        // The offers service runs synchronously here, so the offers are stored before the home
        // starts.
        Robolectric.buildIntentService(OffersService.class).create().handleIntent(); // started by the app
        idle(1000);
        home = startSaved();
        MainActivity a = home.get();
        a.indicatorsLayout.performClick();
        idle(500);

        // Tapping any member of a folder cell opens the folder view, which is found by its
        // enlarge_folder id.
        tap(cell(currentPage(a), "com.facebook.katana"));
        View folder = a.findViewById(R.id.enlarge_folder);
        RecyclerView grid = folder.findViewById(R.id.grid_layout);
        assertEquals("Name me", ((TextView) folder.findViewById(R.id.text)).getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount()); // no category yet: no offers

        // rename: long press on the name, type, done
        folder.findViewById(R.id.edit_hide_folder_wrapper).performLongClick();
        EditText edit = folder.findViewById(R.id.edit_text);
        edit.setText("Social");
        // The keyboard's done action commits the typed name.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);
        assertEquals("Social", cellAt(1, 6).getCategory());
        // The new name must reach both the saved cell and the label of the bound holder.
        assertEquals("Social", holder(at(currentPage(a), 6)).label.getText().toString());
        a.onBackPressed();
        idle(500);

        // opened again: the offers row of a Social folder, and "More" opens the store there
        tap(cell(currentPage(a), "com.facebook.katana"));
        folder = a.findViewById(R.id.enlarge_folder);
        grid = folder.findViewById(R.id.grid_layout);
        // The grid is measured and laid out by hand at 1000 px wide so that its holders exist for
        // at(grid, n). Without a layout there is no holder to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, grid.getMeasuredHeight());
        // Positions 6 and 7 hold the offers and 8 the More entry, so the adapter reports 9.
        assertEquals(9, grid.getAdapter().getItemCount());
        String offers = holder(at(grid, 6)).label.getText() + "," + holder(at(grid, 7)).label.getText();
        // The offers may come in either order, so both orders are accepted.
        assertTrue(offers, offers.equals("Offer One,Offer Two") || offers.equals("Offer Two,Offer One"));
        clearStarted();
        tap(at(grid, 8));
        Intent store = nextStarted();
        assertEquals(InAppStoreActivity.class.getName(), store.getComponent().getClassName());
        // The folder named Social leads to the SOCIAL ad category in the store extra.
        assertEquals(AdManager.AdCategory.SOCIAL, store.getSerializableExtra("extraCategory"));

        // an app dragged out of the folder onto an empty home cell
        View card = at(grid, 0);
        // The dragged app's package is read from the card's tag before the drag starts.
        String out = ((com.ixtelix.model.AppItem) card.getTag(R.string.tag_app_data)).packageName;
        View window = a.getWindow().getDecorView();
        press(card);
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, card));
        // A hover far outside the folder grid is expected to close the folder view before the
        // drop.
        a.viewPager.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, 600, 2000, card));
        idle(500);
        assertNull(a.findViewById(R.id.enlarge_folder));
        // Cell 20 of section 1 is the empty home cell that receives the app.
        at(currentPage(a), 20).dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, 1, 1, card));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, card));
        settle();
        assertEquals(out, names(cellAt(1, 20)));
        // The folder keeps its other two apps, and the dragged one is no longer among them.
        assertEquals(2, cellAt(1, 6).items.size());
        assertFalse(names(cellAt(1, 6)).contains(out));
    }
}
