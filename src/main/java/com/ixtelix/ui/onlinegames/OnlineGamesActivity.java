/*
 * Builds a games screen that promotes games, shows rotating banners and opens games in an embedded
 * browser. onCreate first checks connectivity, then starts an asynchronous banner query, fills the
 * recommended row from ad data, binds views and click targets, and fills five game grids from
 * static category lists held in GameCategories. The banner callback fills three parallel lists
 * that BannerFragment reads through getActivity(), and sets up a self-reposting Runnable on the
 * shared Handler that onPause cancels and onResume restarts. A banner tap shows the WebView that
 * bindViews adds over the layout; Back or the favorites button hides it again and locks portrait
 * orientation. Tiles and section titles open category, more-games or favorites screens.
 */
package com.ixtelix.ui.onlinegames;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.Analytics;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.games.GameCategories;
import com.ixtelix.helpers.datamanager.games.GameItem;
import com.ixtelix.helpers.datamanager.games.GameLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class OnlineGamesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to "free online games" while browsing and to the banner's title while a game is open in
     * the WebView.
     */
    public TextView header;
    /**
     * Static, so the open or closed state is shared by every instance of this screen and outlives
     * a single instance. Back and closeWebView read it to decide whether to hide the browser.
     */
    public static boolean webViewOpen = false;
    public WebView webView;
    private ProgressBar progressBar;
    /**
     * Static cache of ad entries: it survives this screen being recreated, so setupPromotedGames
     * fetches again only when it is null or empty.
     */
    public static ArrayList<AdItem> gameAds;
    private ViewPager bannerPager;
    /**
     * bannerUrls, bannerThumbs and bannerTitles are parallel lists: index i in each describes the
     * same banner row, and BannerFragment reads all three by its page index.
     */
    public ArrayList<String> bannerUrls = new ArrayList<>();
    public ArrayList<String> bannerThumbs = new ArrayList<>();
    public ArrayList<String> bannerTitles = new ArrayList<>();
    private RecyclerView newGamesRecyclerView;
    private RecyclerView topGamesRecyclerView;
    private RecyclerView arcadeRecyclerView;
    private RecyclerView boardRecyclerView;
    private RecyclerView girlsRecyclerView;
    private RelativeLayout rootLayout;
    /**
     * Created when the activity object is constructed, so its posts run on the main thread, where
     * the pager can be changed. It only ever carries the banner rotation.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags crash reports with this screen's name. The analytics event is logged with 1 here
        // and with 0 in onDestroy.
        Crashlytics.setString("Activity", "OnlineGamesActivity");
        Analytics.trackFlurryEvent(getString(R.string.online_games_event), 1);
        setContentView(R.layout.activity_main_online_games);
        checkInternet();
        loadBanners();
        setupPromotedGames();
        bindViews();
        // The category lists are static, so once they are filled the lists are built immediately.
        // Otherwise the loader runs on a background thread, and the lists are built on the UI
        // thread once it has loaded.
        if (GameCategories.actionGames.size() > 0) {
            setupGameLists();
        } else {
            new Thread(new GameLoader(new GameLoader.GameLoadListener() {
                @Override
                public void onLoaded() {
                    // Runs before the hop to the UI thread, so the top-games list is filled by the
                    // time setupGameLists hands it to its adapter.
                    GameLoader.loadTopGames();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupGameLists();
                        }
                    });
                }
            })).start();
        }
    }

    @Override
    protected void onPause() {
        // Clears every pending post on this handler, which stops the banner rotation while the
        // screen is not visible.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts the rotation after three seconds, while onPause cancels it. The Runnable keeps
        // its own page counter, so rotation continues from where it stopped.
        handler.postDelayed(runnable, 3000);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closing analytics event, paired with the value 1 logged in onCreate.
        Analytics.trackFlurryEvent(getString(R.string.online_games_event), 0);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The WebView was added in code, so it is detached from the layout before destroy()
        // releases it.
        rootLayout.removeView(webView);
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        if (webViewOpen) {
            // Loading the blank URL replaces the running game page so it stops running once
            // hidden. Then the header and the portrait lock are restored, the same steps
            // closeWebView takes.
            webView.loadUrl(getString(R.string.blank_url));
            webView.setVisibility(View.GONE);
            header.setText(R.string.freeOnlineGames);
            webViewOpen = false;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // With no game open, Back behaves normally and leaves the screen.
            super.onBackPressed();
        }
    }

    private void checkInternet() {
        // When there is no network, the user gets a toast and finish() is requested.
        if (!LauncherUtils.isNetworkConnected(this)) {
            LauncherUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.no_internet));
            finish();
        }
    }

    private void setupPromotedGames() {
        // gameAds is static, so ads are fetched once per process while they are non-empty.
        // recommendedGames is only appended on a fetch, so reopening the screen does not add the
        // same entries twice.
        if (gameAds == null || gameAds.size() == 0) {
            gameAds = AdManager.getAdsFor(this, AdManager.AdPlacement.ONLINE_GAME, AdManager.AdCategory.GAMES);
            for (int i = 0; i < gameAds.size(); i++) {
                // Each ad becomes a GameItem with its title, URL and image URL. The other
                // constructor arguments are null or false.
                GameCategories.recommendedGames.add(new GameItem(gameAds.get(i).getTitle(), null, gameAds.get(i).getUrl(), gameAds.get(i).getImageUrl(), null, false));
            }
        }
        if ((GameCategories.recommendedGames != null) && (GameCategories.recommendedGames.size() != 0)) {
            RecyclerView promotedRecyclerView = (RecyclerView) findViewById(R.id.promotedRecyclerView);
            if (promotedRecyclerView != null) {
                promotedRecyclerView.setHasFixedSize(true);
                // Four-column grid, built on the base context rather than the activity.
                promotedRecyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 4));
                promotedRecyclerView.setAdapter(new OnlineGamesAdapter(GameCategories.recommendedGames, 5, getBaseContext()));
            }
        }
    }

    private void loadBanners() {
        // The Parse class name comes from a string resource. Each returned row gives one banner
        // through its url, thumb and game fields.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.banners_online_games));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        bannerUrls.add(list.get(i).getString(getString(R.string.url)));
                        bannerThumbs.add(list.get(i).getString(getString(R.string.thumb)));
                        bannerTitles.add(list.get(i).getString(getString(R.string.game)));
                    }

                    // Set only after all three lists are filled, so getCount sees their final
                    // sizes.
                    bannerPager.setAdapter(new BannerPagerAdapter(getSupportFragmentManager()));
                    // Advances the banner pager every three seconds, wrapping back to the first page
                    runnable = new Runnable() {
                        // Starts at 1 because page 0 is already showing when the first post runs.
                        // With three banners the pages shown are 1, 2, 0, 1 and so on: when it
                        // reaches 2 (size - 1) it resets to 0.
                        int currentPage = 1;

                        public void run() {
                            bannerPager.setCurrentItem(currentPage, true);
                            if (currentPage == bannerUrls.size() - 1) {
                                currentPage = 0;
                            } else {
                                currentPage++;
                            }
                            // Re-posts itself, so the rotation keeps going until
                            // removeCallbacksAndMessages clears the handler.
                            handler.postDelayed(runnable, 3 * 1000);
                        }
                    };
                    // Only a resumed screen starts the rotation here; one paused before the banners
                    // arrived starts it in onResume, and a destroyed one never does.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                        handler.postDelayed(runnable, 3 * 1000);
                } else {
                    // On a failed query only a debug log is written. The banner lists stay empty
                    // and the pager gets no adapter.
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }

    private void bindViews() {
        RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.actionRelativeLayout);
        RelativeLayout newTitleLayout = (RelativeLayout) findViewById(R.id.title_new_relative);
        RelativeLayout topTitleLayout = (RelativeLayout) findViewById(R.id.title_top_relative);
        RelativeLayout arcadeLayout = (RelativeLayout) findViewById(R.id.arcadeRelativeLayout);
        RelativeLayout moreLayout = (RelativeLayout) findViewById(R.id.moreRelativeLayout);
        RelativeLayout boardLayout = (RelativeLayout) findViewById(R.id.boardRelativeLayout);
        RelativeLayout classicLayout = (RelativeLayout) findViewById(R.id.classicRelativeLayout);
        RelativeLayout girlLayout = (RelativeLayout) findViewById(R.id.girlRelativeLayout);
        RelativeLayout arcadeTitleRelativeLayout = (RelativeLayout) findViewById(R.id.title_arcade_relative);
        RelativeLayout boardTitleRelativeLayout = (RelativeLayout) findViewById(R.id.title_board_relative);
        RelativeLayout girlsTitleRelativeLayout = (RelativeLayout) findViewById(R.id.title_girls_relative);
        RelativeLayout skillTitleRelativeLayout = (RelativeLayout) findViewById(R.id.title_skill_relative);
        RelativeLayout promotedRelativeLayout = (RelativeLayout) findViewById(R.id.promotedRelativeLayout);
        rootLayout = (RelativeLayout) findViewById(R.id.main_online_games_relative);
        // The activity is the single click listener for every tile and title bound here. onClick
        // tells them apart by view id.
        findViewById(R.id.btn_online_games_favorites).setOnClickListener(this);
        boardLayout.setOnClickListener(this);
        classicLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        newTitleLayout.setOnClickListener(this);
        topTitleLayout.setOnClickListener(this);
        arcadeLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        arcadeTitleRelativeLayout.setOnClickListener(this);
        boardTitleRelativeLayout.setOnClickListener(this);
        girlsTitleRelativeLayout.setOnClickListener(this);
        skillTitleRelativeLayout.setOnClickListener(this);
        promotedRelativeLayout.setOnClickListener(this);

        // These grids get their layout managers and adapters only in setupGameLists, which may run
        // later, once the background loader finishes.
        newGamesRecyclerView = (RecyclerView) findViewById(R.id.newGamesRecyclerView);
        topGamesRecyclerView = (RecyclerView) findViewById(R.id.topGamesRecyclerView);
        arcadeRecyclerView = (RecyclerView) findViewById(R.id.arcadeRecyclerView);
        boardRecyclerView = (RecyclerView) findViewById(R.id.boardRecyclerView);
        girlsRecyclerView = (RecyclerView) findViewById(R.id.girlsRecyclerView);

        progressBar = (ProgressBar) findViewById(R.id.progressBarOnlineGames);
        header = (TextView) findViewById(R.id.online_games_header);
        bannerPager = (ViewPager) findViewById(R.id.banner_view_pager_online_games);

        // Created with the application context and added in code rather than from the layout. It
        // is the WebView that banner taps drive and that onDestroy destroys.
        webView = new WebView(getApplicationContext());
        webView.setId(R.id.web_ViewOnlineGames);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 73dp top margin keeps the header above the browser visible, so it can show the open
        // game's title.
        params.setMargins(0, LauncherUtils.dpToPx(73), 0, 0);
        webView.setLayoutParams(params);
        // Starts invisible. Closing the browser later sets it to GONE instead.
        webView.setVisibility(View.INVISIBLE);
        rootLayout.addView(webView);
    }

    private void closeWebView() {
        // Does nothing when no game is open, so the favorites button can call it unconditionally.
        if (webViewOpen) {
            webView.loadUrl(getString(R.string.blank_url));
            webView.setVisibility(View.GONE);
            header.setText(R.string.freeOnlineGames);
            webViewOpen = false;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Creates one BannerFragment per banner index. Fragments get only the index and read the
     * banner data from the host activity's lists.
     */
    public class BannerPagerAdapter extends FragmentPagerAdapter {

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BannerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Returns the smallest of the three list sizes, so no page indexes past a shorter
            // list. For example, with urls 5, thumbs 4 and titles 5: thumbs < urls and thumbs <
            // titles, giving 4. With urls 3, thumbs 4 and titles 5 the first test fails and urls <
            // titles gives 3.
            if (bannerThumbs.size() < bannerUrls.size()) {
                if (bannerThumbs.size() < bannerTitles.size()) {
                    return bannerThumbs.size();
                }
                return bannerTitles.size();
            }
            if (bannerUrls.size() < bannerTitles.size())
                return bannerUrls.size();
            return bannerTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels for the first three positions only. Any later position returns null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    public static class BannerFragment extends Fragment {

        /**
         * The page index, which is also the index into the activity's three banner lists.
         */
        int sectionNumber;

        public static BannerFragment newInstance(int sectionNumber) {
            BannerFragment fragment = new BannerFragment();
            Bundle args = new Bundle();
            // Stored in the fragment's arguments, which the framework keeps when it recreates the
            // fragment. onCreateView therefore reads the index from there rather than from a
            // constructor.
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_banner_online_games, container, false);
            ImageView bannerImage = (ImageView) rootView.findViewById(R.id.imageviewBanner);
            sectionNumber = getArguments().getInt("section_number");
            // The cast assumes the host is OnlineGamesActivity. getActivity() can be null when the
            // fragment is detached, which is why the rest is guarded.
            final OnlineGamesActivity activity = ((OnlineGamesActivity) getActivity());
            if (activity != null) {
                // The image loads only once banners have arrived. Otherwise the ImageView stays
                // empty but still gets the click listener.
                if (activity.bannerThumbs.size() != 0 && activity.bannerUrls.size() != 0) {
                    Picasso.with(getContext())
                            .load(activity.bannerThumbs.get(sectionNumber))
                            .into(bannerImage);
                }
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void onClick(View v) {
                        webViewOpen = true;
                        // Lets the game follow the device's rotation while it is open. Back and
                        // closeWebView lock portrait again.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        activity.webView.setVisibility(View.VISIBLE);
                        // JavaScript, DOM storage and an 8 MB (8 * 1024 * 1024 bytes) app cache
                        // are turned on at the first tap and stay on for the WebView's life.
                        activity.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        activity.webView.getSettings().setJavaScriptEnabled(true);
                        activity.webView.getSettings().setDomStorageEnabled(true);
                        activity.webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
                        activity.webView.getSettings().setAppCacheEnabled(true);
                        activity.webView.loadUrl(activity.bannerUrls.get(sectionNumber));
                        activity.header.setText(activity.bannerTitles.get(sectionNumber));
                        webViewOpen = true;
                    }
                });
            }
            return rootView;
        }
    }

    public void setupGameLists() {
        // Hides the loading spinner once the lists are ready. It is called on the UI thread,
        // either directly or through runOnUiThread.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        newGamesRecyclerView.setHasFixedSize(true);
        newGamesRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // New and top games use two-column grids. The integer passed to OnlineGamesAdapter is 1
        // and 2 here, and 7 for the three four-column category grids below.
        OnlineGamesAdapter newGamesAdapter = new OnlineGamesAdapter(GameCategories.newGames, 1, this);
        newGamesRecyclerView.setAdapter(newGamesAdapter);

        topGamesRecyclerView.setHasFixedSize(true);
        topGamesRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        OnlineGamesAdapter recyclerAdapter = new OnlineGamesAdapter(GameCategories.topGames, 2, this);
        topGamesRecyclerView.setAdapter(recyclerAdapter);

        arcadeRecyclerView.setHasFixedSize(true);
        arcadeRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        OnlineGamesAdapter adapter = new OnlineGamesAdapter(GameCategories.arcadeGames, 7, this);
        arcadeRecyclerView.setAdapter(adapter);

        boardRecyclerView.setHasFixedSize(true);
        boardRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new OnlineGamesAdapter(GameCategories.boardGames, 7, this);
        boardRecyclerView.setAdapter(adapter);

        girlsRecyclerView.setHasFixedSize(true);
        girlsRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new OnlineGamesAdapter(GameCategories.girlsGames, 7, this);
        girlsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Default target is the category screen. Most cases only add the category-name extra,
        // while "more" and favorites replace the intent with a different screen.
        Intent intent = new Intent(OnlineGamesActivity.this, GamesCategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.title_top_relative:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.top_games));
                break;
            case R.id.actionRelativeLayout:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.action_games));
                break;
            case R.id.classicRelativeLayout:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.classic_games));
                break;
            case R.id.arcadeRelativeLayout:
                // The arcade tile and the arcade section title open the same category; board and
                // girls tiles pair with their titles in the same way.
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.arcade_games));
                break;
            case R.id.boardRelativeLayout:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.board_games));
                break;
            case R.id.girlRelativeLayout:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.games_for_girls));
                break;
            case R.id.title_new_relative:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.new_games));
                break;
            case R.id.moreRelativeLayout:
                intent = new Intent(this, MoreGamesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.title_arcade_relative:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.arcade_games));
                break;
            case R.id.title_board_relative:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.board_games));
                break;
            case R.id.title_girls_relative:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.games_for_girls));
                break;
            case R.id.title_skill_relative:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.skill_game));
                break;
            case R.id.promotedRelativeLayout:
                intent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.recommended_games));
                break;
            case R.id.btn_online_games_favorites:
                // Hides any open game before favorites opens, so returning here shows the game
                // lists rather than a stale browser.
                closeWebView();
                intent = new Intent(this, FavoritesOnlineGamesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                // Ids not listed here return without starting anything.
                return;
        }
        startActivity(intent);
    }
}
