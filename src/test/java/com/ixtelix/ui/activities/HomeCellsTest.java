/*
 * Checks the special cells of a saved home layout: the calendar day and its redraw after a date
 * change, the weather text, the memory booster, the clock, a sponsored icon, the shuffle cell, the
 * new-themes badge and the folder a newly installed app is sorted into. Each test builds the
 * layout with HomeTestSupport, starts MainActivity on it and keeps the controller in home so that
 * leave can end it after every test. The main looper is paused, so time moves only through idle
 * and settle.
 */
package com.ixtelix.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.datamanager.OffersServiceTest;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.dialogs.BoosterDialogActivity;
import com.ixtelix.ui.activities.dialogs.SmartSortingActivity;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.holders.AdViewHolder;
import com.ixtelix.ui.widgets.WeatherManager;
import com.ixtelix.ui.widgets.weather.CustomWeatherView;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static com.ixtelix.ui.activities.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeCellsTest {
    /**
     * Every test sets this before its first assertion, because leave calls through it
     * unconditionally.
     */
    private ActivityController<MainActivity> home;

    @After
    public void leave() {
        // Ends the test's home activity before the next test builds another one on the same
        // application.
        home.pause().stop().destroy();
    }

    /**
     * Gives today's day of month as two digits, e.g. 05, which is the form the calendar cell is
     * compared with. It is computed at assert time, so the expected value matches the day the
     * check runs.
     */
    private static String day() {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Gives the shadow ActivityManager a fixed 2 GB total and the given free memory. Shifting left
     * by 20 turns megabytes into bytes, e.g. 500 << 20 = 524288000.
     */
    private static void memory(Context context, long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 2048L << 20;
        info.availMem = availMb << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** The themes badges a page shows: the image views a holder adds to its cell (layout views all have ids). */
    private static int themesBadges(android.support.v7.widget.RecyclerView page) {
        int n = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (!(page.getChildAt(i) instanceof ViewGroup)) continue; // empty cells
            ViewGroup cell = (ViewGroup) page.getChildAt(i);
            for (int j = 0; j < cell.getChildCount(); j++) {
                // Layout views carry ids, so an ImageView with NO_ID is a badge added by a holder.
                // A second badge added on a rebind would push the count above one.
                if (cell.getChildAt(j) instanceof ImageView && cell.getChildAt(j).getId() == View.NO_ID) n++;
            }
        }
        return n;
    }

    @Test
    public void calendarWeatherAndBoosterCells() throws Exception {
        loadSavedLayout();
        PreferenceStore.setPreference(R.string.key_saved_city, "London"); // chosen in the weather settings
        // 500 MB is free before the booster tap. The later call with 800 gives the 300 MB
        // difference that the dialog is expected to report.
        memory(app(), 500);
        home = startSaved();
        MainActivity a = home.get();
        View calendar = cell(currentPage(a), "Calendar");
        assertEquals(day(), ((TextView) calendar.findViewById(R.id.item_app_day)).getText().toString());

        // the date changes: the system's broadcast reaches DateTimeReceiver and the cell is drawn anew
        ((TextView) calendar.findViewById(R.id.item_app_day)).setText("--");
        // The day text was overwritten with a placeholder just before this, so matching today's
        // day again proves the broadcast redrew the cell.
        a.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle(500);
        assertEquals(day(), ((TextView) cell(currentPage(a), "Calendar").findViewById(R.id.item_app_day)).getText().toString());

        // the weather cell shows what WeatherManager fetched (feed server, London)
        for (int i = 0; i < 30 && "?".equals(WeatherManager.temperatureText); i++) settle();
        // The loop above allows up to 30 settle rounds, each 2000 ms of looper time, for the
        // fetched temperature to replace the initial "?".
        assertNotEquals("?", WeatherManager.temperatureText);
        idle(2000);
        CustomWeatherView weather = cell(currentPage(a), "Weather").findViewById(R.id.item_weather_icon);
        // The weather view keeps its shown text in a private field named text, which is read by
        // reflection. Renaming that field breaks this check.
        java.lang.reflect.Field text = CustomWeatherView.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals(WeatherManager.temperatureText, text.get(weather));

        // booster: a tap frees memory (the system reports 300 MB more) and shows the amount
        clearStarted();
        // Activities started during setup were dropped just before this, so the first one recorded
        // after the tap is the booster dialog.
        tap(cell(currentPage(a), "Booster"));
        // The free memory is changed after the tap and before the idle. The extra is expected to
        // be 800 MB now minus 500 MB before, giving "300".
        memory(app(), 800);
        idle(1500);
        Intent dialog = nextStarted();
        assertEquals(BoosterDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("300", dialog.getStringExtra("extraStringFreed"));
    }

    @Test
    public void clockAdIconAndShuffleCells() throws Exception {
        // A single offer with no category and a 4-star rating. The same object is handed to the
        // test ad source, so its clicks field counts what the cells report.
        NativeAdDetails offer = new NativeAdDetails("Puzzle Ad", "http://127.0.0.1:8089/images/app-notes.png", "com.example.puzzle", null, 4f);
        StartAppNativeAd.setTestAds(Collections.singletonList(offer));
        loadSavedLayout();
        OffersServiceTest.loadSeededOffers(); // StartApp's answer fills the shuffle and ad-icon placements
        home = startSaved();
        MainActivity a = home.get();
        // Discards the activities started during launch, so each nextStarted below answers exactly
        // one tap.
        clearStarted();

        // clock: the theme's clock icon; with no clock app on the device a tap sets an alarm
        View clock = cell(currentPage(a), "Clock");
        // The clock cell's icon view must already hold a drawable before it is tapped.
        assertNotNull(((ImageView) clock.findViewById(R.id.sqare)).getDrawable());
        tap(clock);
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextStarted().getAction());

        // ad icon: a StartApp offer under its title; a tap reports the click
        View ad = null;
        // Scans every child, so the last ad holder found wins. If none is bound, ad stays null and
        // the next line fails with a NullPointerException.
        for (int i = 0; i < currentPage(a).getChildCount(); i++) {
            if (holder(currentPage(a).getChildAt(i)) instanceof AdViewHolder) ad = currentPage(a).getChildAt(i);
        }
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Puzzle Ad", ((TextView) ad.findViewById(R.id.item_app_label)).getText().toString());
        tap(ad);
        // One tap on the icon reports exactly one click on the offer object.
        assertEquals(1, offer.clicks);

        // shuffle (next page): shown once there are shuffle ads; a tap opens one two seconds later
        a.viewPager.setCurrentItem(1);
        idle(500);
        // Half a second of looper time after the page switch lets the pager bind the second page's
        // cells before the lookup.
        View shuffle = cell(currentPage(a), "Shuffle");
        assertEquals(View.VISIBLE, shuffle.getVisibility());
        tap(shuffle);
        // The count is still 1 right after the tap because the shuffle waits two seconds before
        // opening the ad; only the idle below brings it to 2.
        assertEquals(1, offer.clicks);
        idle(2000);
        assertEquals(2, offer.clicks);
    }

    @Test
    public void theNewThemesEntryShowsOneBadgeThroughRebindsUntilItIsTapped() throws Exception {
        loadSavedLayout();
        // The themes entry is looked up by its English label, which serves as its package name in
        // the layout.
        String themes = LauncherUtils.getStringInEnglish(R.string.appThemes);
        // a theme came out in the last day: the loader marks the themes entry new
        HomeLayoutHelper.findItemByPackage(app().getPages(), themes).isNew = true;
        // The new flag is set on the loaded pages before the home starts, so the first bind
        // already sees it.
        home = startSaved();
        MainActivity a = home.get();
        // The entry can sit on any of the first four pages, so the pager steps forward until a
        // bound cell holds it and stops there.
        for (int i = 0; i < 4 && cell(currentPage(a), themes) == null; i++) {
            a.viewPager.setCurrentItem(i);
            idle(500);
        }
        assertNotNull(cell(currentPage(a), themes));
        assertEquals(1, themesBadges(currentPage(a)));
        // the page is drawn anew (a refresh): still one badge
        currentPage(a).getAdapter().notifyDataSetChanged();
        idle(500);
        assertEquals(1, themesBadges(currentPage(a)));

        clearStarted();
        // The tap clears the new mark, so both the current draw and the rebind after it must show
        // zero badges.
        tap(cell(currentPage(a), themes));
        assertEquals(0, themesBadges(currentPage(a)));
        currentPage(a).getAdapter().notifyDataSetChanged();
        idle(500);
        assertEquals(0, themesBadges(currentPage(a)));
    }

    @Test
    public void newAppJoinsItsCategoryFolderAndSmartSortingOpensIt() throws Exception {
        loadSavedLayout();
        // Cell 7 of pages index 2 becomes the folder and cell 8 is emptied into it, so the folder
        // holds two items before the new app arrives.
        makeFolder(app().getPages().get(2), "Google", 7, 8); // gmail, youtube
        home = startSaved();
        MainActivity a = home.get();
        clearStarted();

        String pkg = "com.google.android.keep";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter makes the new package appear among the apps the launcher lists.
        install(pkg, launcher);
        // the system's PACKAGE_ADDED broadcast, delivered to the receivers the manifest registers
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Each receiver registered for PACKAGE_ADDED is called directly with the application
        // context, and settle then lets their follow-up work finish.
        for (android.content.BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(added)) r.onReceive(app(), added);
        settle();

        // The two items from makeFolder plus the new app make 3, and the new app is appended last,
        // at index 2.
        assertEquals(3, app().getPages().get(2).get(7).items.size());
        assertEquals(pkg, app().getPages().get(2).get(7).items.get(2).packageName);
        Intent sorting = nextStarted();
        assertEquals(SmartSortingActivity.class.getName(), sorting.getComponent().getClassName());
        assertEquals("Google", sorting.getStringExtra("folder_name"));

        // The dialog is built from the exact intent the home started, so its folder_name extra
        // reaches it.
        SmartSortingActivity dialog = Robolectric.buildActivity(SmartSortingActivity.class, sorting).setup().get();
        dialog.findViewById(R.id.btn_open_folder).performClick();
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The open intent is delivered to the running home through newIntent rather than starting
        // a new one, and the folder view is expected to appear over the current page.
        home.newIntent(open);
        idle(1000);
        View folder = a.findViewById(R.id.enlarge_folder);
        assertNotNull(folder);
        assertEquals("Google", ((TextView) folder.findViewById(R.id.text)).getText().toString());
    }
}
