/*
 * Runs an in-app store screen that shows a header, an optional banner carousel and an app list for
 * the current ad category, with a side drawer for switching categories and a search box that opens
 * Play Store search. onCreate binds the views, reads the category extra and sets up search and the
 * drawer, and onResume then calls showPageContent. showPageContent checks connectivity, toggles
 * the offline views and the banner pager, requests banners and swaps in the list fragment. Banners
 * arrive asynchronously in onLoaded, which installs the adapter and starts a self-reposting
 * rotation on uiHandler. onStop cancels that rotation and resets bannersLoaded.
 */
package com.ixtelix.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.Analytics;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.ads.AppHelpers;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.adapters.CategoriesAdapter;
import com.ixtelix.ui.pager.BannerPagerAdapter;
import com.ixtelix.ui.fragments.AppStoreListFragment;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.parse.ParseObject;

import java.util.List;

/**
 * Acts as the listener for search submission, clicks on the search view, banner load results and
 * drawer category selection, so all of these callbacks land in this one activity.
 */
public class InAppStoreActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener, ParseDataLoader.LoadListener,
        CategoriesAdapter.CategorySelectListener {

    private DrawerLayout drawerLayout;
    private ViewPager bannerPager;
    private SearchView searchView;
    /**
     * Current category that drives the header, banner visibility and list fragment; GENERAL is the
     * root that back navigation returns to.
     */
    private AdCategory category;
    private RecyclerView categoryRecycler;
    private TextView categoryHeader;
    private ImageView noInternetSign;
    private ImageView noInternetButton;
    private Dialog dialog;
    /**
     * Created in onCreate on the main thread, so posted runnables touch views on the UI thread; it
     * only carries the banner rotation.
     */
    private Handler uiHandler;

    private boolean bannersLoaded;
    /**
     * Mirrors the drawer state from the listener callbacks, because onBackPressed and
     * clickEventSlide choose between opening and closing from it.
     */
    private boolean drawerOpen;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "InAppStoreActivity");
        FlurryAgent.logEvent(getString(R.string.in_app_store_event), true);
        setContentView(R.layout.activity_in_store);

        uiHandler = new Handler();

        categoryHeader = (TextView) findViewById(R.id.category_header);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        categoryRecycler = (RecyclerView) findViewById(R.id.recycler_view_categories);
        noInternetSign = (ImageView) findViewById(R.id.no_internet_sign);
        noInternetButton = (ImageView) findViewById(R.id.no_internet_btn);
        bannerPager = (ViewPager) findViewById(R.id.banner_view_pager);

        // Missing extra falls back to GENERAL. showPageContent in onResume shows banners only for
        // GENERAL and only when connected.
        category = (AdCategory) getIntent().getSerializableExtra("extraCategory");
        if (category == null) {
            category = AdCategory.GENERAL;
        } else {
            // Hides the pager early for a non-GENERAL extra, and showPageContent recomputes
            // visibility on resume anyway.
            bannerPager.setVisibility(category.equals(AdCategory.GENERAL) ? View.VISIBLE : View.GONE);
        }

        setupSearchView();
        setupDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.onPostResume();
        // A null view means no click animation and no offline toast on this automatic refresh.
        showPageContent(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent(getResources().getString(R.string.in_app_store_event));
        // Drops every pending rotation step so the pager does not advance while the screen is
        // stopped.
        uiHandler.removeCallbacksAndMessages(null);
        // The rotator is gone, so banners load again (with a new rotator) on the next resume.
        bannersLoaded = false;
        // The adapter is only ever set in onLoaded, which is why the cast to BannerPagerAdapter
        // holds.
        final PagerAdapter adapter = bannerPager.getAdapter();
        if (adapter != null) {
            ((BannerPagerAdapter) adapter).clearImageRequests();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then returns to GENERAL, then finishes; for example, on a
        // non-GENERAL category with the drawer closed, one press shows GENERAL and a second press
        // leaves.
        if (drawerOpen) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (category != AdCategory.GENERAL) {
            category = AdCategory.GENERAL;
            showPageContent(null);
        } else {
            finish();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Level 15: the system is running critically low on memory
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.trim_memory, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses only a showing dialog of a live activity, reports an
                    // IllegalArgumentException instead of crashing, and finishes in every case.
                    if ((InAppStoreActivity.this.dialog != null) && (InAppStoreActivity.this.dialog
                            .isShowing()) && !InAppStoreActivity.this.isFinishing()) {
                        try {
                            InAppStoreActivity.this.dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            CrashReporter.reportAndLog(e);
                        }
                    }
                    finish();
                }
            });
            // Stored in the field so the button handler can reach and dismiss this same dialog.
            dialog = builder.create();
            dialog.show();
        }
    }

    private void setupDrawer() {

        // The toggle gets no toolbar and zero string ids; it is used here only to learn when the
        // drawer opens and closes.
        drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                drawerOpen = false;
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
            }

        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        // The adapter receives this activity as its CategorySelectListener, so picks arrive in
        // onCategorySelected.
        categoryRecycler.setAdapter(new CategoriesAdapter(this));
    }

    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.searchview);
        // Recolours the SearchView's inner text field, looked up by its id, so the text and hint
        // show in white.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(this);
        // Tapping the search view also launches a search, through onClick.
        searchView.setOnClickListener(this);
    }

    private void loadBanners() {
        // bannersLoaded is set in onLoaded and reset in onStop, so banners are requested once per
        // visible period.
        if (!bannersLoaded) {
            ParseDataLoader.loadBanners(this);
        }
    }

    /**
     * commitAllowingStateLoss lets the swap run even after state is saved, accepting that the
     * transaction may be lost on restore.
     */
    private void showCategoryFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.no_internet_container, AppStoreListFragment.newInstance(category))
                .commitAllowingStateLoss();
    }

    private void updateHeader() {
        categoryHeader.setText(AppHelpers.getCategoryLabel(this, category));
    }

    /**
     * When called with a view, that view gets the click animation and an offline toast is shown;
     * callers that pass null get neither.
     */
    public void showPageContent(final View v) {
        updateHeader();

        if (v != null) {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.on_click_gesture));
        }
        boolean connected = LauncherUtils.isNetworkConnected(this);
        noInternetSign.setVisibility(connected ? View.GONE : View.VISIBLE);
        noInternetButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        bannerPager.setVisibility(connected && category == AdCategory.GENERAL ? View.VISIBLE : View.GONE);
        if (connected) {
            // The fragment is replaced on every call, so each resume or category change builds a
            // fresh list.
            loadBanners();
            showCategoryFragment();
        } else {
            if (v != null) {
                LauncherUtils.showToast(getApplicationContext(), R.string.no_internet);
            }
        }

    }

    /**
     * The view is unused, so callers such as onCategorySelected pass null.
     */
    public void clickEventSlide(final View view) {
        if (drawerOpen) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Any failure to start the activity, such as no handler for the link, ends in an action_failed
     * toast.
     */
    public void openMarket(final View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            LauncherUtils.showToast(getApplicationContext(), R.string.action_failed);
        }
    }

    @Override
    public void onLoaded(final List<ParseObject> objects) {
        bannersLoaded = true;
        // Marks banners as loaded so loadBanners skips further requests until onStop resets the
        // flag.
        bannerPager.setAdapter(new BannerPagerAdapter(objects, this));

        // Advances the banner pager every 5 seconds, wrapping to the first page
        Runnable pageAnimator = new Runnable() {
            // Counts only this runnable's own steps and is not updated by manual swipes; with
            // three pages it goes 0, 1, 2, 0, and with one page it stays at 0.
            int currentPage = 0;

            @Override
            public void run() {
                final int count = bannerPager.getAdapter().getCount();
                final int newPage;
                if (currentPage == count - 1) {
                    newPage = 0;
                } else {
                    newPage = currentPage + 1;
                }
                currentPage = newPage;
                bannerPager.setCurrentItem(currentPage, true);
                // Reposts itself, so the rotation continues until onStop removes it from
                // uiHandler.
                uiHandler.postDelayed(this, 5000);
            }
        };

        uiHandler.postDelayed(pageAnimator, 5000);
    }

    @Override
    public void onCategorySelected(final AdCategory category) {
        // Selection comes from the open drawer, and clickEventSlide toggles on drawerOpen, so this
        // closes it before refreshing the page.
        this.category = category;
        clickEventSlide(null);
        showPageContent(null);
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {

        // The query is URL-encoded, so "chess game" becomes q=chess%20game, and c=apps limits
        // results to apps.
        final Uri uri = Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(query) + "&c=apps");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        final String searchValue = searchView.getQuery().toString();

        Analytics.trackSearch(searchValue);

        try {
            startActivity(intent);
        } catch (Exception e) {
            LauncherUtils.showToast(getApplicationContext(), R.string.action_failed);
        }
        // Clears and collapses the search view after launching, so returning to the screen shows
        // an empty box.
        searchView.setQuery("", false);
        searchView.setIconified(true);

        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        return false;
    }

    @Override
    public void onClick(final View v) {
        // Builds the same search URL from the current query text, so an empty box sends an empty q
        // parameter.
        final Uri uri = Uri.parse("https://play.google.com/store/search?q="
                + Uri.encode(String.valueOf(searchView.getQuery())) + "&c=apps");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        final String searchValue = searchView.getQuery().toString();

        Analytics.trackSearch(searchValue);

        try {
            startActivity(intent);
        } catch (Exception e) {
            LauncherUtils.showToast(getApplicationContext(), R.string.action_failed);
        }

        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

}
