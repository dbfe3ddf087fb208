/*
 * Robolectric tests for NewsActivity and for the news drawer on the home screen. They cover
 * section choice through the drawer and spinner, opening and sharing an article, caching and
 * refresh, offline and failed loads, picture recycling and the ad slots in the list. start()
 * builds a fresh activity and stores it in activity. items() waits for the list and returns the
 * adapter's items, so comparing lists by identity shows whether they came from cache or a reload.
 * Tests that serve their own feed swap the static ServerConfig.newsFeed and restore it in finally,
 * so later tests see the default feed.
 */
package com.ixtelix.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.datamanager.StandInAds;
import com.ixtelix.helpers.rss.FeedItem;
import com.ixtelix.ui.adapters.NewsAdapter;
import com.ixtelix.ui.fragments.NewsFragment;
import com.ixtelix.ui.fragments.WebContentFragment;
import com.facebook.ads.NativeAd;
import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.setOnline;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.toastText;
import static com.ixtelix.helpers.rss.RssFeedParserTest.feed;
import static com.ixtelix.helpers.rss.RssFeedParserTest.item;
import static com.ixtelix.helpers.rss.RssFeedParserTest.serve;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the news screen opened from the home news bar, and the home screen's news drawer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewsActivityTest {

    /**
     * start() replaces this activity, so it always refers to the most recently started one.
     */
    private NewsActivity activity;

    @Before
    public void setUp() {
        // The choreographer is paused so frames run only as the looper is idled.
        ShadowChoreographer.setPaused(true);
    }

    private NewsActivity start() {
        return activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
    }

    static void settle() {
        // Advancing one second runs whatever is due by then, such as fragment transactions and
        // posted updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Idles until the shown news list has rows (the feed loads on a worker thread), then lays it out. */
    static RecyclerView waitForList(Activity activity, int height) throws InterruptedException {
        return waitForList(activity.getWindow().getDecorView(), height);
    }

    static RecyclerView waitForList(View root, int height) throws InterruptedException {
        // A one-element array lets the lambda hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> {
            list[0] = (RecyclerView) root.findViewById(R.id.recyclerView);
            // The list is null until the fragment is inflated, and empty until the feed arrives
            // from the worker thread.
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        // RecyclerView creates row views only during layout, which is forced here at the given
        // height; a taller height such as 20000 produces more rows.
        layout(list[0], height);
        return list[0];
    }

    static void layout(View view, int height) {
        // The width is fixed at exactly 1080 and the height is exact, so the outcome does not
        // depend on the configured screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private List<FeedItem> items() throws InterruptedException {
        // items() waits and lays out again on every call, so it returns the adapter's current list
        // object.
        return ((NewsAdapter) waitForList(activity, 2000).getAdapter()).items;
    }

    private NewsFragment newsFragment() {
        // The cast holds only while the container shows a NewsFragment.
        return (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerSectionShowsThatTopicNewestFirst() throws Exception {
        start();
        View row = waitForList(activity, 2000).getChildAt(0);
        // The title is compared as parsed, trailing space included.
        assertEquals("City opens new riverside park ", text(row, R.id.title));
        assertEquals("Daily Courier", text(row, R.id.source));
        assertFalse(text(row, R.id.dateTime).isEmpty());
        assertEquals("http://127.0.0.1:8089/images/news-green.png", items().get(0).getImageUrl());

        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // The selection handler is called directly with the menu item, as a drawer tap would; the
        // subtitle and list then switch to that section.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_world));
        settle();
        assertEquals(activity.getString(R.string.news_world), activity.getSupportActionBar().getSubtitle());
        // The first two items show the section's newest stories first.
        assertEquals("Leaders meet for climate summit ", items().get(0).getTitle());
        assertEquals("Trade talks resume after pause ", items().get(1).getTitle());
    }

    @Test
    public void spinnerChangesTheSection() throws Exception {
        start();
        waitForList(activity, 2000);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_nav);
        spinner.setSelection(1);
        // Spinner selection is delivered through a layout pass, so the decor view is laid out
        // before settling lets the callback run.
        layout(activity.getWindow().getDecorView(), 2000);
        settle();
        // Choosing index 1 shows the fragment tagged tag1 and checks the drawer's second item,
        // keeping spinner and drawer in step.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag1"));
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(1).isChecked());
        assertEquals("Leaders meet for climate summit ", items().get(0).getTitle());
    }

    @Test
    public void articleOpensInWebViewSharesTheLinkAndBackReturns() throws Exception {
        start();
        waitForList(activity, 2000).getChildAt(0).performClick();
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof WebContentFragment);
        WebView web = (WebView) shown.getView().findViewById(R.id.webview);
        // The article's link is loaded into the fragment's WebView.
        assertEquals("http://127.0.0.1:8089/articles/h-1", shadowOf(web).getLastLoadedUrl());

        shown.getView().findViewById(R.id.fab).performClick();
        // The share button starts a chooser, which carries the send intent inside EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:8089/articles/h-1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Back from the article returns to the news list.
        activity.onBackPressed();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsFragment);
    }

    @Test
    public void sameSectionFromTheDrawerAfterAnArticleThenBackLeaves() throws Exception {
        start();
        waitForList(activity, 2000).getChildAt(0).performClick();
        settle();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Picking a section while an article is shown puts the list back, and Back then finishes
        // the activity rather than returning to the article.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_top_stories));
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsFragment);
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recycledRowOfAnItemWithoutPictureDropsThePreviousPicture() throws Exception {
        String feed = ServerConfig.newsFeed;
        // The first item carries a picture and the second has none.
        ServerConfig.newsFeed = serve(feed(item("Pictured", "Tue, 10 Jun 2025 12:00:00 GMT"),
                "<item><title>Bare</title><link>http://x/bare</link><pubDate>Mon, 09 Jun 2025 10:00:00 GMT</pubDate></item>"));
        try {
            start();
            RecyclerView list = waitForList(activity, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            ImageView image = (ImageView) row.itemView.findViewById(R.id.image);
            // The test waits until the first row's picture has replaced the placeholder.
            idleUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_place_holder);
            assertNotEquals(R.drawable.img_place_holder, shadowOf(image.getDrawable()).getCreatedFromResId());
            // The row is bound again for the other item, as scrolling does with a recycled row.
            list.getAdapter().bindViewHolder(row, 1);
            assertEquals(R.drawable.img_place_holder, shadowOf(image.getDrawable()).getCreatedFromResId());
        } finally {
            ServerConfig.newsFeed = feed;
        }
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.ixtelix.ui.fragments")
    public void freshListComesFromCacheOlderOneAndPullToRefreshReload() throws Exception {
        start();
        // A second start while the list is fresh reuses the same list object.
        List<FeedItem> first = items();
        start();
        assertSame(first, items());

        // After 21 minutes of clock time the cached list is no longer reused and a new one is
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        start();
        List<FeedItem> reloaded = items();
        assertNotSame(first, reloaded);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.news_swipe_refresh_layout);
        // Refreshing is switched on by hand and onRefresh is called directly, as a pull would do.
        // The wait ends once loading turns the indicator off, leaving a new list of three items.
        swipe.setRefreshing(true);
        newsFragment().onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertNotSame(reloaded, items());
        assertEquals(3, items().size());
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceOnline() throws Exception {
        // The network is off before the activity starts, so the no-internet layout shows instead
        // of the list.
        setOnline(RuntimeEnvironment.getApplication(), false);
        start();
        settle();
        View noInternet = activity.findViewById(R.id.no_internet_layout);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        activity.findViewById(R.id.no_internet_btn).performClick();
        // Retrying while still offline leaves the layout up.
        assertEquals(View.VISIBLE, noInternet.getVisibility());

        setOnline(activity, true);
        activity.findViewById(R.id.no_internet_btn).performClick();
        // Once online, retrying hides the layout and loads all three feed items.
        assertEquals(View.GONE, noInternet.getVisibility());
        assertEquals(3, items().size());
    }

    @Test
    public void failedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        String feed = ServerConfig.newsFeed;
        // The feed address is one that cannot be loaded, so the failure path runs.
        ServerConfig.newsFeed = "http://127.0.0.1:9/news";
        try {
            start();
            View progress = activity.findViewById(R.id.empty);
            // A failed load must still hide the progress view, and it shows the load-failed toast.
            idleUntil(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(activity.getString(R.string.news_load_failed), toastText());
        } finally {
            ServerConfig.newsFeed = feed;
        }
    }

    @Test
    public void adSlotsShowHandedAdsAndStayEmptyOtherwise() throws Exception {
        List<String> items = new ArrayList<>();
        // There are 15 stories with hours 10 + i % 10, so Story 0 and Story 10 share 10:00 and
        // Story 9 is at 19:00.
        for (int i = 0; i < 15; i++) items.add(item("Story" + i, "Tue, 10 Jun 2025 " + (10 + i % 10) + ":00:00 GMT"));
        String feed = ServerConfig.newsFeed;
        ServerConfig.newsFeed = serve(feed(items.toArray(new String[0])));
        try {
            start();
            RecyclerView list = waitForList(activity, 20000);
            // The 15 stories plus 3 ad slots at positions 4, 9 and 14 give 18 rows; the tall
            // layout makes all of them exist.
            assertEquals(18, list.getAdapter().getItemCount());
            for (int slot : new int[]{4, 9, 14})
                assertEquals(0, ((ViewGroup) list.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.add_container)).getChildCount());

            NativeAdDetails startApp = new NativeAdDetails("Sun Game", "http://127.0.0.1:8089/images/app-music.png", "com.sun.game", null, 4f);
            // A StartApp ad is handed over and a Facebook test ad is set, then refresh rebuilds
            // the list so the slots pick them up.
            StandInAds.load(activity, startApp);
            NativeAd.setTestAd("Moon App", "body", "Install", "http://127.0.0.1:8089/images/app-chat.png");
            NewsAdapter adapter = (NewsAdapter) list.getAdapter();
            List<FeedItem> old = adapter.items;
            newsFragment().onRefresh();
            // The wait ends when the adapter holds a new list object, and the relayout rebinds the
            // rows.
            idleUntil(() -> adapter.items != old);
            layout(list, 20000);
            ViewGroup slot4 = (ViewGroup) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.add_container);
            // Slot 4 shows the StartApp ad as an image, and a click on its row counts one click on
            // that ad.
            assertTrue(slot4.getChildAt(0) instanceof ImageView);
            list.findViewHolderForAdapterPosition(4).itemView.performClick();
            assertEquals(1, startApp.clicks);
            ViewGroup slot9 = (ViewGroup) list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.add_container);
            // Slot 9 shows the Facebook ad, whose first child is the title text.
            assertEquals("Moon App", ((TextView) slot9.getChildAt(0)).getText().toString());
        } finally {
            ServerConfig.newsFeed = feed;
            // The Facebook test ad is cleared so later tests start with none.
            NativeAd.setTestAd(null, null, null, null);
        }
    }

    @Test
    public void homeNewsDrawerShowsTheNewsFragment() throws Exception {
        // With infinite scroll off, the home screen has the news drawer.
        com.ixtelix.helpers.utils.PreferenceStore.setPreference(R.string.key_infinite_scroll, false);
        MainActivity home = HomeTestSupport.startHome().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The drawer's NewsFragment, tagged tag0, supplies the root view in which the list is
        // waited for and laid out.
        View row = waitForList(home.getSupportFragmentManager().findFragmentByTag("tag0").getView(), 2000).getChildAt(0);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tag0") instanceof NewsFragment);
        assertEquals("City opens new riverside park ", text(row, R.id.title));
    }
}
