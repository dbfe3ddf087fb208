/*
 * Tests the all-apps drawer that is opened from the All Apps entry on home. setUp installs 26
 * extra launcher apps so the grid is taller than the screen. It also feeds two native test ads and
 * runs OffersService by hand so the ad row has content, then builds AllAppsActivity from the
 * intent home starts. Helpers read the labels on screen, type into the search view, and long-press
 * a cell to pick a popup entry. The shared startHome, idle, tap and findText come from
 * CustomConstraintLayoutTest.
 */
package com.ixtelix.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.OffersService;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.findText;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.idle;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.startHome;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AllAppsActivityTest {
    /** Apps beyond the device's few, so that the drawer is longer than the screen. */
    private static final String EXTRA = "Atlas,Banjo,Cobalt,Delta,Ember,Falcon,Garnet,Harbor,Indigo,Jasper,Kayak,Lotus,"
            + "Maple,Nectar,Orbit,Pepper,Quartz,Raven,Saffron,Tango,Umber,Violet,Willow,Xenon,Yarrow,Zephyr";

    private MainActivity home;
    /**
     * Kept so that the uninstall test can pause and resume the drawer around the delivered result.
     */
    private ActivityController<AllAppsActivity> controller;
    private AllAppsActivity drawer;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks run only as the tests idle the looper.
        ShadowChoreographer.setPaused(true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String label : EXTRA.split(",")) {
            // Each label becomes a package com.example.<label in lower case> with a .Main activity
            // that has a MAIN/LAUNCHER filter, which makes it launchable. For example, "Atlas"
            // gives com.example.atlas with the activity com.example.atlas.Main.
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + label.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(pm).installPackage(info);
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = info.packageName;
            activity.name = info.packageName + ".Main";
            activity.applicationInfo = info.applicationInfo;
            activity.nonLocalizedLabel = label;
            shadowOf(pm).addOrUpdateActivity(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);
        }
        // two StartApp offers for the drawer's ad row, loaded by the offers service the app starts
        StartAppNativeAd.setTestAds(Arrays.asList(new NativeAdDetails("Ad Game", null, "com.ad.game", "GAMES", 4f),
                new NativeAdDetails("Ad Tool", null, "com.ad.tool", "TOOLS", 4f)));
        home = startHome();
        Intent service;
        // All services started by home are drained; only OffersService is created and has its
        // intent handled synchronously, and the rest are dropped.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(OffersService.class.getName())) {
                Robolectric.buildIntentService(OffersService.class, service).create().handleIntent();
            }
        }
        idle(500);
        // the All Apps entry of the home screen
        home.onPackageClicked("All Apps");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AllAppsActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the drawer through create, start, resume and becoming visible before the
        // grid is read.
        controller = Robolectric.buildActivity(AllAppsActivity.class, intent).setup();
        drawer = controller.get();
        idle(500);
        grid = (RecyclerView) drawer.findViewById(R.id.recyclerView);
    }

    /** Labels of the cells on screen, in grid order ("" for fillers and icon headers). */
    private List<String> shownLabels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cells without a label view add "", so each index in the list still matches the grid
            // position that the column arithmetic relies on.
            TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.item_app_label);
            labels.add(label == null ? "" : label.getText().toString());
        }
        return labels;
    }

    private void type(String text) {
        ((SearchView) drawer.findViewById(R.id.searchview)).setQuery(text, false);
        idle(300);
    }

    /** Long-presses the app and picks the popup menu entry. */
    private void longPressAndPick(String app, String entry) {
        View cell = findText(grid, app);
        // findText may return a label deep inside a cell, so the walk climbs to the grid's direct
        // child, which is the view that takes the long press.
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        cell.performLongClick();
        idle(300);
        View item = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
        // The walk climbs from the matched text to the list row, because performItemClick needs
        // that row and its position in the adapter.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        idle(300);
    }

    @Test
    public void alphabeticalGridWithAdRowLetterRowsAndLetterBar() {
        List<String> labels = shownLabels();
        // The span count maps flat label indexes to rows: index i is in row i / columns.
        int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        // first row: the star header (an icon), then the row of offers
        assertEquals("", labels.get(0));
        // Index columns is the first cell of the second row, which is expected to be an offer with
        // a label.
        assertTrue(labels.get(columns).length() > 0);
        // then the apps from A on, each letter group under a header row ("A - B" when small groups share one)
        int header = -1;
        List<String> apps = new ArrayList<>();
        // Starting at 2 * columns skips the star row and the ad row. A header is one letter or
        // "#", optionally followed by " - " and another; it must start a row, and only the first
        // header found is recorded.
        for (int i = 2 * columns; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label.matches("[A-Z#]( - [A-Z#])?")) {
                assertEquals(0, i % columns);
                header = header < 0 ? i : header;
            } else if (label.length() > 0) {
                apps.add(label);
            }
        }
        // The first header has to open the third row; with 5 columns that is index 10.
        assertEquals(2 * columns, header);
        assertEquals("Atlas", apps.get(0));
        List<String> sorted = new ArrayList<>(apps);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, apps);
        // the letter bar scrolls the grid to a letter
        assertNull(findText(grid, "Zephyr"));
        tap(drawer.findViewById(R.id.abc), "Z");
        idle(2000);
        assertNotNull(findText(grid, "Zephyr"));
        // the basket opens the in-app store
        drawer.findViewById(R.id.basket).performClick();
        assertEquals(InAppStoreActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersAndSearchesTheWebWhenNothingIsFound() {
        type("ca");
        // "ca" keeps Calculator and Camera, while apps whose labels lack "ca", such as Chrome and
        // Cobalt, are filtered out.
        assertTrue(shownLabels().containsAll(Arrays.asList("Calculator", "Camera")));
        assertTrue(!shownLabels().contains("Chrome") && !shownLabels().contains("Cobalt"));
        assertEquals(View.GONE, drawer.findViewById(R.id.not_found).getVisibility());
        type("zzq");
        // With no match the grid is empty, headers and ad row included, and only the not-found
        // panel shows.
        assertTrue(shownLabels().isEmpty());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.not_found).getVisibility());
        // The web search button opens a VIEW intent whose query carries the typed text.
        drawer.findViewById(R.id.search_the_web).performClick();
        Intent web = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID&q=zzq", web.getDataString());
    }

    @Test
    public void tapLaunchesAndCountsLongPressUninstallsOrShowsAppInfo() {
        tap(grid, "Chrome");
        idle(300);
        Intent launch = shadowOf(drawer).getNextStartedActivity();
        assertEquals("com.android.chrome", launch.getComponent().getPackageName());
        // The launch count is summed over every cell on every home page, since an app may sit in
        // more than one; a total of 1 means one tap counted once.
        int count = 0;
        for (ArrayList<AppCell> page : ((MyApplication) drawer.getApplication()).getPages()) {
            for (AppCell cell : page) {
                for (AppItem item : cell.items) {
                    if (item.packageName.equals("com.android.chrome")) {
                        count += item.launchCount;
                    }
                }
            }
        }
        assertEquals(1, count);

        longPressAndPick("Chrome", "App info");
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.android.chrome", info.getDataString());

        longPressAndPick("Chrome", "Uninstall");
        // The uninstall is started for a result so that the drawer can act on the answer.
        ShadowActivity.IntentForResult uninstall = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.android.chrome", uninstall.intent.getDataString());
        // the system uninstaller answers OK: the app leaves the drawer
        controller.pause();
        shadowOf(drawer).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        controller.resume();
        idle(300);
        // Only the removed app leaves the grid; its neighbour under the same letter stays.
        assertNull(findText(grid, "Chrome"));
        assertNotNull(findText(grid, "Camera"));
    }

    @Test
    public void drawerReopenedAtAMidWidthAfterAWideOneHasFourColumns() {
        // The default screen width gives five columns.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // the phone turns to a mid width: home is created anew and the drawer opened again
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        home = startHome();
        home.onPackageClicked("All Apps");
        AllAppsActivity again = Robolectric.buildActivity(AllAppsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle(500);
        RecyclerView columns = (RecyclerView) again.findViewById(R.id.recyclerView);
        assertEquals(4, ((GridLayoutManager) columns.getLayoutManager()).getSpanCount());
    }
}
