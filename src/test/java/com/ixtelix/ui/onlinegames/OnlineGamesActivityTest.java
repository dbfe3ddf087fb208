/*
 * Exercises the online games screens (OnlineGamesActivity, FavoritesOnlineGamesActivity,
 * MoreGamesActivity and GamesCategoryActivity) under Robolectric's paused looper. Games reach the
 * screens through GameLoader, which fills static lists on GameCategories, and offers come from
 * StandInAds.load, which a test calls before it opens a screen. setUp resets those statics and
 * OnlineGamesActivity's static gameAds and webViewOpen, because they outlive any one activity and
 * would carry over between tests. openGames waits for the asynchronous loads. layout then forces a
 * tall measure so every RecyclerView binds all its cells, which titles and cell read.
 */
package com.ixtelix.ui.onlinegames;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.StandInAds;
import com.ixtelix.helpers.datamanager.games.GameCategories;
import com.ixtelix.helpers.datamanager.games.GameLoader;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11 jobs 1-4: the online games screens, fed by the games feed, Parse and the StartApp stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnlineGamesActivityTest {

    /**
     * A new test instance is made for each test, so this is the application of the current
     * Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // a new process: the static game lists and ads start empty
        GameCategories.onlineGames = new ArrayList<>();
        GameCategories.clearAll();
        OnlineGamesActivity.gameAds = null;
        OnlineGamesActivity.webViewOpen = false;
    }

    static NativeAdDetails gameAd(String title) {
        // Builds a game offer from a title; the third argument is "com.ad." plus the title without
        // spaces, so "Gem Quest" gives "com.ad.GemQuest".
        return new NativeAdDetails(title, "http://127.0.0.1:8089/images/game-arcade.png", "com.ad." + title.replace(" ", ""), "GAME_ARCADE", 4f);
    }

    /** Opens the games home and waits until the feed, the top games and the banners have loaded. */
    private OnlineGamesActivity openGames() throws InterruptedException {
        OnlineGamesActivity games = Robolectric.buildActivity(OnlineGamesActivity.class).setup().get();
        ViewPager banners = (ViewPager) games.findViewById(R.id.banner_view_pager_online_games);
        // All three must hold, because the feed, the top games and the banners arrive separately;
        // the progress bar going away alone does not mean the banners are set.
        idleUntil(() -> games.findViewById(R.id.progressBarOnlineGames).getVisibility() == View.GONE
                && GameCategories.topGames.size() > 0 && banners.getAdapter() != null);
        // Layout comes after loading, so the grids bind their final data.
        layout(games);
        return games;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The window is 1080 px wide and 8000 px tall, so every grid fits whole and creates a
        // child view for each item instead of only those on screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 8000);
        // Idling runs whatever the layout pass posted before the test reads the children.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> titles(Activity activity, int gridId) {
        RecyclerView grid = (RecyclerView) activity.findViewById(gridId);
        List<String> titles = new ArrayList<>();
        // Counts laid-out child views only, so it needs layout first; cells with an empty label
        // show up as "" in the list.
        for (int i = 0; i < grid.getChildCount(); i++)
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.labeltextView)).getText().toString());
        return titles;
    }

    static View cell(Activity activity, int gridId, int position, int viewId) {
        // findViewHolderForAdapterPosition returns a holder only for a bound position, so layout
        // must run before this.
        return ((RecyclerView) activity.findViewById(gridId)).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static String header(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_ViewOnlineGames);
    }

    @Test
    public void firstOpenShowsLoadedListsAndAGamePlaysOverTheScreenUntilBack() throws Exception {
        StandInAds.load(app, gameAd("Gem Quest"));
        OnlineGamesActivity games = openGames();

        assertEquals("[Bubble Pop, Street Racer, Chess Master, Jungle Jump]", titles(games, R.id.newGamesRecyclerView).toString());
        assertEquals("[Bubble Pop, Street Racer, Chess Master]", titles(games, R.id.topGamesRecyclerView).toString());
        // The category grids show eight cells; two carry games and the other six have empty
        // labels.
        assertEquals("[Space Blaster, Pinball Classic, , , , , , ]", titles(games, R.id.arcadeRecyclerView).toString());
        assertEquals("[Chess Master, Mahjong Tiles, , , , , , ]", titles(games, R.id.boardRecyclerView).toString());
        assertEquals("[Fashion Studio, Dress Up Party, , , , , , ]", titles(games, R.id.girlsRecyclerView).toString());
        assertEquals("[Gem Quest]", titles(games, R.id.promotedRecyclerView).toString());
        assertEquals(2, ((ViewPager) games.findViewById(R.id.banner_view_pager_online_games)).getAdapter().getCount());
        // GameLoader filed every feed game by its type
        assertEquals(16, GameCategories.newGames.size());
        assertEquals("Tower Defense", GameCategories.actionGames.get(1).getTitle());
        assertEquals("Tower Defense", GameCategories.skillGames.get(1).getTitle());
        assertEquals(0, GameCategories.otherGames.size());

        // Playing opens the game in the activity's own web view instead of starting another
        // screen.
        cell(games, R.id.newGamesRecyclerView, 0, R.id.relative_play_main).performClick();
        assertEquals(View.VISIBLE, web(games).getVisibility());
        assertEquals("http://127.0.0.1:8089/games/bubble-pop", shadowOf(web(games)).getLastLoadedUrl());
        assertEquals("Bubble Pop", header(games, R.id.online_games_header));
        // The first back only closes the web view: it loads about:blank, restores the header and
        // leaves the activity running.
        games.onBackPressed();
        assertEquals(View.GONE, web(games).getVisibility());
        assertEquals("about:blank", shadowOf(web(games)).getLastLoadedUrl());
        assertEquals(games.getString(R.string.freeOnlineGames), header(games, R.id.online_games_header));
        assertFalse(games.isFinishing());

        // A banner tap loads that banner's URL and title from the activity's bannerUrls and
        // bannerTitles.
        games.findViewById(R.id.imageviewBanner).performClick();
        assertEquals(games.bannerUrls.get(0), shadowOf(web(games)).getLastLoadedUrl());
        assertEquals(games.bannerTitles.get(0), header(games, R.id.online_games_header));
        // The first back closes the web view and the second finishes the screen.
        games.onBackPressed();
        games.onBackPressed();
        assertTrue(games.isFinishing());
    }

    @Test
    public void starredGameIsListedInFavouritesSurvivesARestartAndCanBeUnstarred() throws Exception {
        OnlineGamesActivity games = openGames();
        cell(games, R.id.newGamesRecyclerView, 0, R.id.favoritButton).performClick();
        // getCreatedFromResId shows which drawable the star button now holds.
        assertEquals(R.drawable.ic_star, shadowOf(((android.widget.ImageView) cell(games, R.id.newGamesRecyclerView, 0, R.id.favoritButton)).getDrawable()).getCreatedFromResId());

        // a restart: the lists are gone, the loader reads the saved favourites back
        GameCategories.clearAll();
        // Runs the loader on the test thread with an empty callback, so the lists are refilled
        // before the next line.
        new GameLoader(() -> { }).run();
        FavoritesOnlineGamesActivity favourites = Robolectric.buildActivity(FavoritesOnlineGamesActivity.class).setup().get();
        layout(favourites);
        assertEquals("[Bubble Pop]", titles(favourites, R.id.favorites_recycler_view).toString());
        assertEquals(View.GONE, favourites.findViewById(R.id.image_no_favorites).getVisibility());
        cell(favourites, R.id.favorites_recycler_view, 0, R.id.buttonPlay).performClick();
        assertEquals("http://127.0.0.1:8089/games/bubble-pop", shadowOf(web(favourites)).getLastLoadedUrl());
        favourites.onBackPressed();

        // Unstarring the only favourite empties onlineGames and shows the empty image, and a
        // reload confirms the removal was stored.
        cell(favourites, R.id.favorites_recycler_view, 0, R.id.favoritButton).performClick();
        assertEquals(0, GameCategories.onlineGames.size());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.image_no_favorites).getVisibility());
        GameCategories.clearAll();
        new GameLoader(() -> { }).run();
        assertEquals(0, GameCategories.onlineGames.size());
    }

    @Test
    public void moreGamesOffersTheSixteenCategoriesAndATileShowsThatCategory() throws Exception {
        // Robolectric records started activities without launching them, so the More screen is
        // built directly after the tap.
        openGames().findViewById(R.id.moreRelativeLayout).performClick();
        MoreGamesActivity more = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
        int[] tiles = {R.id.arcadeRelativeLayout, R.id.actionRelativeLayout, R.id.puzzleRelativeLayout, R.id.title_skill_relative,
                R.id.wordRelativeLayout, R.id.sportRelativeLayout, R.id.raceRelativeLayout, R.id.jumpRelativeLayout,
                R.id.girlRelativeLayout, R.id.classicRelativeLayout, R.id.brainRelativeLayout, R.id.boardRelativeLayout,
                R.id.otherRelativeLayout, R.id.newRelativeLayout, R.id.topRelativeLayout, R.id.promrtedRelativeLayout};
        List<String> categories = new ArrayList<>();
        Intent puzzle = null;
        for (int tile : tiles) {
            more.findViewById(tile).performClick();
            // Every tile must start GamesCategoryActivity, with its category name as an extra
            // under the R.string.category_name key.
            Intent started = shadowOf(more).getNextStartedActivity();
            assertEquals(GamesCategoryActivity.class.getName(), started.getComponent().getClassName());
            categories.add(started.getStringExtra(more.getString(R.string.category_name)));
            if (tile == R.id.puzzleRelativeLayout) puzzle = started;
        }
        // Sixteen distinct names mean no two tiles open the same category.
        assertEquals(16, new java.util.HashSet<>(categories).size());

        // The intent recorded for the puzzle tile is replayed to build the category screen.
        GamesCategoryActivity category = Robolectric.buildActivity(GamesCategoryActivity.class, puzzle).setup().get();
        layout(category);
        assertEquals("Puzzle Game", header(category, R.id.categoy_header));
        assertEquals("[Bubble Pop, Candy Match]", titles(category, R.id.category_recycler).toString());
        cell(category, R.id.category_recycler, 1, R.id.buttonPlay).performClick();
        assertEquals("http://127.0.0.1:8089/games/candy-match", shadowOf(web(category)).getLastLoadedUrl());
        category.onBackPressed();
        // Back closes the game but keeps the category header.
        assertEquals(View.GONE, web(category).getVisibility());
        assertEquals("Puzzle Game", header(category, R.id.categoy_header));
    }

    @Test
    public void recommendedGameTapOpensItsOfferAndEndsWhenTheOfferIsGone() throws Exception {
        NativeAdDetails gem = gameAd("Gem Quest");
        StandInAds.load(app, gem);
        OnlineGamesActivity games = openGames();
        games.findViewById(R.id.promotedRelativeLayout).performClick();
        Intent recommended = shadowOf(games).getNextStartedActivity();
        GamesCategoryActivity category = Robolectric.buildActivity(GamesCategoryActivity.class, recommended).setup().get();
        layout(category);
        cell(category, R.id.category_recycler, 0, R.id.buttonPlay).performClick();
        // clicks counts how often the offer was clicked.
        assertEquals(1, gem.clicks);

        // the offers were replaced since: the tap finds no offer, reloads once and gives up
        StandInAds.load(app, gameAd("Star Racer"));
        // Reloading gameAds leaves the activity's static list without Gem Quest, so the second tap
        // adds no click to it.
        OnlineGamesActivity.gameAds = AdManager.getAdsFor(app, AdManager.AdPlacement.ONLINE_GAME, AdManager.AdCategory.GAMES);
        cell(category, R.id.category_recycler, 0, R.id.buttonPlay).performClick();
        assertEquals(1, gem.clicks);
    }

    @Test
    public void timedEventPairsAndPromotedGridShowsEveryOfferOrNone() throws Exception {
        StandInAds.load(app, new NativeAdDetails("Note Pad", "http://127.0.0.1:8089/images/app-notes.png", "com.note", "Tools", 4f));
        // The only offer is in "Tools" rather than a game category, so the promoted grid is
        // expected to get no adapter.
        ActivityController<OnlineGamesActivity> empty = Robolectric.buildActivity(OnlineGamesActivity.class).setup();
        String event = app.getString(R.string.online_games_event);
        assertTrue(FlurryAgent.openTimedEvents.contains(event));
        assertNull(((RecyclerView) empty.get().findViewById(R.id.promotedRecyclerView)).getAdapter());
        // The timed event is opened during setup and must be closed once the screen goes through
        // pause, stop and destroy.
        empty.pause().stop().destroy();
        assertFalse(FlurryAgent.openTimedEvents.contains(event));

        NativeAdDetails[] ads = {gameAd("Gem Quest"), gameAd("Star Racer"), gameAd("Ice Hop")};
        StandInAds.load(app, ads);
        // Clearing the static list makes openGames read the three new offers instead of any list
        // kept from before.
        OnlineGamesActivity.gameAds = null;
        OnlineGamesActivity games = openGames();
        assertEquals(3, titles(games, R.id.promotedRecyclerView).size());
        // Each promoted cell is tapped once, and each offer must record exactly one click; the
        // assertion message is the offer's title.
        for (int i = 0; i < 3; i++)
            cell(games, R.id.promotedRecyclerView, i, R.id.buttonPlay).performClick();
        for (NativeAdDetails ad : ads)
            assertEquals(ad.getTitle(), 1, ad.clicks);
    }

    @Test
    public void favouritesStoredAsNullLetTheListsBeClearedAndAGameBeStarred() throws Exception {
        // stored favourites that read back as null, then the scheduled reload empties the lists
        PreferenceStore.setPreference(R.string.JSonOnLineGames, "null");
        new GameLoader(() -> { }).run();
        // The stored text "null" leaves onlineGames null rather than an empty list.
        assertNull(GameCategories.onlineGames);
        GameCategories.clearAll();
        assertEquals(0, GameCategories.allGames.size() + GameCategories.newGames.size() + GameCategories.boardGames.size());

        OnlineGamesActivity games = openGames();
        // After opening, the list is still null, so starring must create it before it adds Bubble
        // Pop.
        idleUntil(() -> GameCategories.onlineGames == null);
        cell(games, R.id.newGamesRecyclerView, 0, R.id.favoritButton).performClick();
        assertEquals("Bubble Pop", GameCategories.onlineGames.get(0).getTitle());
    }

    @Test
    public void categoryScreenRecreatedFromSavedStateShowsItsCategoryAgain() throws Exception {
        new GameLoader(() -> { }).run();
        Intent board = new Intent(app, GamesCategoryActivity.class).putExtra(app.getString(R.string.category_name), app.getString(R.string.board_games));
        Bundle saved = new Bundle();
        // One full life of the screen, with its state saved into the bundle between pause and
        // stop.
        Robolectric.buildActivity(GamesCategoryActivity.class, board).setup().pause().saveInstanceState(saved).stop().destroy();
        // the process was ended in the background and the screen is restored from its saved state
        GamesCategoryActivity category = Robolectric.buildActivity(GamesCategoryActivity.class, board).setup(saved).get();
        layout(category);
        assertEquals("Board Games", header(category, R.id.categoy_header));
        assertEquals("[Chess Master, Mahjong Tiles]", titles(category, R.id.category_recycler).toString());
        // Opens the second game and goes back, to check that closing a game keeps the restored
        // header.
        cell(category, R.id.category_recycler, 1, R.id.buttonPlay).performClick();
        category.onBackPressed();
        assertEquals("Board Games", header(category, R.id.categoy_header));
    }

    @Test
    public void bannersArrivingWhilePausedRotateOnlyOnceTheScreenResumes() throws Exception {
        // the user leaves the screen before the banner query has answered (nothing idles in between)
        ActivityController<OnlineGamesActivity> controller = Robolectric.buildActivity(OnlineGamesActivity.class).create().start().postCreate(null).resume().pause();
        ViewPager banners = (ViewPager) controller.get().findViewById(R.id.banner_view_pager_online_games);
        idleUntil(() -> banners.getAdapter() != null);
        // Four seconds while paused must leave the pager on its first banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, banners.getCurrentItem());
        controller.resume();
        // After resume, the same four seconds must move it on to the second banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banners.getCurrentItem());
    }
}
