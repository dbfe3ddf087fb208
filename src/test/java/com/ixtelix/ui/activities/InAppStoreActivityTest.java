/*
 * Robolectric tests for InAppStoreActivity, the market screen, covering its promoted-app grid,
 * rotating banner pager, category drawer, search box, offline retry and the lifetime of its banner
 * decode thread. Before each test, setUp pauses the choreographer, fixes the two StartApp test ads
 * and loads the seeded offers. open() then builds the activity from the launch intent
 * HomeLayoutHelper builds for the "Market" label. The static helpers labels, text and label read
 * the grid back as its visible TextViews. bannerThreads counts live "ImageLoader" threads, so a
 * test can check that stopping the activity ends its thread and restarting starts exactly one new
 * one.
 */
package com.ixtelix.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.loadSeededOffers;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.setOnline;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paused looper mode means posted and delayed runnables run only when a test idles the main
 * looper, so every wait below idles explicitly or goes through idleUntil.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// a tall screen, so that every row of the promoted grid is laid out at once
@Config(qualifiers = "w411dp-h1600dp-port-xxhdpi")
public class InAppStoreActivityTest {

    /**
     * The application is used for its package manager, its strings and its shadow, from which the
     * started activities are read.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frame callbacks such as animation steps run only as the
        // looper clock is advanced, which keeps banner rotation and layout under the test's
        // control.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // StartApp answers with two ads: promoted apps and banners
        StartAppNativeAd.setTestAds(Arrays.asList(
                new NativeAdDetails("Puzzle Ad", "http://127.0.0.1:8089/images/app-notes.png", "com.example.puzzle", null, 4f),
                new NativeAdDetails("Racing Ad", "http://127.0.0.1:8089/images/app-maps.png", "com.example.racing", null, 3f)));
        // The grid and banner counts asserted below depend on these seeded offers together with
        // the two test ads set just above.
        loadSeededOffers();
    }

    /**
     * setup() takes the activity through create, start, resume and visible in one call.
     */
    private InAppStoreActivity open() {
        Intent market = HomeLayoutHelper.buildLaunchIntent("Market", app.getPackageManager(), app);
        return Robolectric.buildActivity(InAppStoreActivity.class, market).setup().get();
    }

    /** The app labels shown in the promoted-apps grid (the fragment in no_internet_container). */
    static List<TextView> labels(InAppStoreActivity store, int atLeast) throws InterruptedException {
        // The list is cleared on every pass of the condition, so a retry rebuilds it instead of
        // appending duplicates from earlier passes; the last pass's list is the one returned.
        List<TextView> labels = new ArrayList<>();
        idleUntil(() -> {
            labels.clear();
            // The grid is looked up again on each pass because the fragment's RecyclerView may not
            // exist yet; a null grid simply yields no labels and another pass.
            RecyclerView grid = store.findViewById(R.id.no_internet_container).findViewById(R.id.recyclerView);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                // Each grid row holds up to three cells; cells that are not VISIBLE are skipped,
                // so a last row with one app adds one label, not three.
                for (int cell : new int[]{R.id.icon_0, R.id.icon_1, R.id.icon_2}) {
                    View c = grid.getChildAt(i).findViewById(cell);
                    if (c.getVisibility() == View.VISIBLE) labels.add(c.findViewById(R.id.item_app_label));
                }
            }
            // With atLeast 7, a pass that finds only 5 visible cells returns false and waits
            // again; once 8 are shown, all 8 are returned.
            return labels.size() >= atLeast;
        });
        return labels;
    }

    /**
     * The labels are joined with a trailing comma, e.g. "Puzzle Ad,Chat Now,". This is used as an
     * assertion message, so a failure shows what was on screen.
     */
    static String text(List<TextView> labels) {
        StringBuilder b = new StringBuilder();
        for (TextView l : labels) b.append(l.getText()).append(',');
        return b.toString();
    }

    /**
     * contentEquals compares the CharSequence from getText directly; a missing label throws
     * AssertionError, which fails the test and names the label.
     */
    static TextView label(List<TextView> labels, String text) {
        for (TextView l : labels) if (text.contentEquals(l.getText())) return l;
        throw new AssertionError(text + " not shown");
    }

    /** Market entry: promoted grid, tap -> Play Store page, rotating banners, categories drawer, Play Store search. */
    @Test
    public void storeShowsOffersBannersCategoriesAndSearch() throws Exception {
        InAppStoreActivity store = open();
        // at most 2 MainPage offers (the seed's AmountBEL), the StartApp ones, then GooglePlay ones of other packages
        List<TextView> apps = labels(store, 7);
        // Both 7 and 8 labels pass, because the number of MainPage offers placed can differ by
        // one; the joined labels are the failure message.
        assertTrue(text(apps), apps.size() == 7 || apps.size() == 8);
        label(apps, "Puzzle Ad");
        label(apps, "Chat Now");
        label(apps, "Alarm Clock");
        // The icon is found inside the label's parent cell, so the click goes to the same app's
        // icon rather than to its label.
        View icon = ((ViewGroup) label(apps, "Trail Maps").getParent()).findViewById(R.id.item_app_icon);
        icon.performClick();
        // The launch is read from the application's shadow; the store opens the app's page by
        // package through a market details link.
        assertEquals("market://details?id=com.example.maps", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(AppsFlyerLib.events.contains("IN_APP_STORE"));

        // banners: two StartApp ones and the seed's Home one (Facebook has no ad here), turning every 5 s
        ViewPager banners = store.findViewById(R.id.banner_view_pager);
        // The banner adapter arrives asynchronously, so the test waits until it holds all three
        // banners before reading the current page.
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        assertEquals(3, banners.getAdapter().getCount());
        int page = banners.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Idling five seconds advances one rotation; the modulo covers the wrap, e.g. from page 2
        // to page 0.
        assertEquals((page + 1) % 3, banners.getCurrentItem());

        // categories drawer: Tools lists only the tools apps, Back returns to all
        TextView header = store.findViewById(R.id.category_header);
        ((ViewGroup) header.getParent()).getChildAt(0).performClick();
        // Category rows carry their AdCategory as a view tag; comparing enum constants with == is
        // an identity check, and only the TOOLS row is clicked.
        RecyclerView categories = store.findViewById(R.id.recycler_view_categories);
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (categories.getChildAt(i).getTag() == AdCategory.TOOLS) categories.getChildAt(i).performClick();
        }
        assertEquals(app.getString(R.string.tools), header.getText().toString());
        // Banners are hidden while a single category is shown.
        assertEquals(View.GONE, banners.getVisibility());
        // Advancing 200 ms lets the grid refill with the category's apps before labels starts
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<TextView> tools = labels(store, 2);
        // Exactly two labels means every non-tools app was filtered out, not just added after the
        // tools ones.
        assertEquals(2, tools.size());
        label(tools, "Alarm Clock");
        label(tools, "Quick Notes");
        // Back from a category returns the header to Home and does not finish the activity.
        store.onBackPressed();
        assertEquals(app.getString(R.string.home), header.getText().toString());
        assertTrue(!store.isFinishing());

        // Play Store search
        ((SearchView) store.findViewById(R.id.searchview)).setQuery("chess & go", true);
        // The query is URL-encoded with the space as %20 and the ampersand as %26; this launch is
        // read from the activity's shadow, unlike the earlier one.
        assertEquals("https://play.google.com/store/search?q=chess%20%26%20go&c=apps",
                shadowOf(store).getNextStartedActivity().getDataString());
    }

    /** Offline: the no-network sign shows; retry says so while offline and shows the apps once online. */
    @Test
    public void offlineShowsSignAndRetryLoads() throws Exception {
        // The network is switched off before the activity opens, so the store starts in its
        // no-network state.
        setOnline(app, false);
        InAppStoreActivity store = open();
        View retry = store.findViewById(R.id.no_internet_btn);
        assertEquals(View.VISIBLE, store.findViewById(R.id.no_internet_sign).getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Retrying while still offline only shows the no-internet toast and leaves the sign up.
        assertEquals(app.getString(R.string.no_internet), toastText());

        setOnline(app, true);
        // After going online, the same retry hides the button and fills the grid with at least
        // seven apps.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(labels(store, 7).size() >= 7);
    }

    /** Leaving the store ends the banner decode thread; coming back loads new banners with their own thread. */
    @Test
    public void leavingEndsTheBannerThread() throws Exception {
        // Thread.getAllStackTraces covers the whole JVM, so threads left over from earlier tests
        // may exist; all counts below are relative to this baseline.
        int before = bannerThreads();
        ActivityController<InAppStoreActivity> controller = Robolectric.buildActivity(InAppStoreActivity.class,
                HomeLayoutHelper.buildLaunchIntent("Market", app.getPackageManager(), app)).setup();
        ViewPager banners = controller.get().findViewById(R.id.banner_view_pager);
        idleUntil(() -> banners.getAdapter() != null);
        // The first adapter is kept so the later check can tell a fresh adapter from the old one
        // by identity.
        PagerAdapter first = banners.getAdapter();
        assertEquals(before + 1, bannerThreads());

        // Pausing and stopping must end the decode thread; the wait gives it time to die before
        // the count is checked.
        controller.pause().stop();
        idleUntil(5, () -> bannerThreads() == before);
        assertEquals(before, bannerThreads());

        // Coming back through restart must build a new adapter and exactly one new thread, so the
        // count returns to baseline plus one and not plus two.
        controller.restart().start().resume();
        idleUntil(() -> banners.getAdapter() != first);
        assertTrue(banners.getAdapter() != first);
        assertEquals(before + 1, bannerThreads());
    }

    /** Live decode threads of banner adapters (ThemeFragment's loaders end after one load). */
    static int bannerThreads() {
        // Every live thread named "ImageLoader" is counted, whoever owns it, which is why callers
        // compare against a baseline rather than a fixed number.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("ImageLoader".equals(t.getName()) && t.isAlive()) n++;
        }
        return n;
    }
}
