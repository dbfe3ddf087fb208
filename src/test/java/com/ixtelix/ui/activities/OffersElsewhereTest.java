/*
 * Checks that the second row of the all-apps drawer grid holds only seeded offers, and that
 * tapping one opens the store page for that offer's package and records the click. SEED maps each
 * seeded title to its package and is built once when the class loads. The test loads a saved home
 * layout and the seeded offers first, then builds AllAppsActivity from the launch intent the
 * helper resolves for "All Apps".
 */
package com.ixtelix.ui.activities;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.Map;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.loadSeededOffers;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OffersElsewhereTest {

    /** The seeded offers: title -> package. */
    static final Map<String, String> SEED = new HashMap<>();
    static {
        // Titles and package suffixes alternate here, so the array length must stay even; with an
        // odd length, pairs[i + 1] would run past the end on the last pass.
        String[] pairs = {"Quick Notes", "notes", "Snap Camera", "camera", "Tune Player", "music",
                "Trail Maps", "maps", "Chat Now", "chat", "Alarm Clock", "clock"};
        // Stepping by two pairs each title with the suffix after it, e.g. "Quick Notes" ->
        // "com.example.notes".
        for (int i = 0; i < pairs.length; i += 2) SEED.put(pairs[i], "com.example." + pairs[i + 1]);
    }

    /** The all-apps ad row (a grid row) shows the Parse offers; tapping one opens its Play Store page and records the click. */
    @Test
    public void allAppsAdRowOpensTheOffersStorePage() throws Exception {
        // The layout and the offers are both loaded before the activity is built, so the drawer
        // can find them when it is set up.
        HomeTestSupport.loadSavedLayout();
        loadSeededOffers();
        Intent intent = HomeLayoutHelper.buildLaunchIntent("All Apps", HomeTestSupport.app().getPackageManager(), HomeTestSupport.app());
        AllAppsActivity drawer = Robolectric.buildActivity(AllAppsActivity.class, intent).setup().get();
        // The looper is paused, so binding work posted during setup runs only when the test idles.
        HomeTestSupport.idle(500);
        RecyclerView grid = drawer.findViewById(R.id.recyclerView);
        // The span count is the width of one row, so indices columns to 2 * columns - 1 are the
        // second row; with 4 columns that is children 4 to 7.
        int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        String first = null;
        for (int i = columns; i < 2 * columns; i++) {
            String label = ((TextView) grid.getChildAt(i).findViewById(R.id.item_app_label)).getText().toString();
            // The label itself is the failure message, so a failing run names the entry that is
            // not an offer.
            assertTrue(label, SEED.containsKey(label));
            // Keeps only the first label in the row; that entry is the one tapped below.
            first = first == null ? label : first;
        }
        tap(grid, first);
        HomeTestSupport.idle(300);
        // This returns null when nothing was started, which the next assert turns into a clear
        // failure.
        Intent store = shadowOf(HomeTestSupport.app()).getNextStartedActivity();
        assertNotNull(store);
        // The expected data string is built from the package of the tapped title, so any title in
        // the row works.
        assertEquals("market://details?id=" + SEED.get(first), store.getDataString());
        // The click must also appear under this event name in AppsFlyerLib.events.
        assertTrue(AppsFlyerLib.events.contains("ALL_APP_ACTIVITY"));
    }
}
