/*
 * Hosts a navigation drawer of news sections and swaps one fragment at a time in
 * R.id.fragment_container. Each section's list fragment is tagged "tag" plus its index (0 to 9),
 * and an article page is tagged "tag10". Drawer picks and the list's spinner both pass through
 * onNavigationItemSelected into showSection, which pops any open article, reuses a fragment found
 * by its tag or builds a new one, and replaces the container. An article picked in a list goes
 * through showSection with fromFragment true, which puts the swap on the back stack so Back
 * returns to the list.
 */
package com.ixtelix.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Slide;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.rss.FeedItem;
import com.ixtelix.ui.fragments.NewsFragment;
import com.ixtelix.ui.fragments.WebContentFragment;

public class NewsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, NewsFragment.NewsListener {

    /**
     * Index of the section last shown (0 to 9, or 10 for an article). It is static, so an activity
     * recreated in the same process reads the value set before recreation, which is how
     * restoreFragment finds its fragment.
     */
    private static int currentSection;

    private Toolbar toolbar;
    private TextView lastUpdateView;
    /**
     * The fragment most recently placed in the container or looked up by tag.
     */
    private Fragment fragment;
    /**
     * Article whose link case 10 of showSection opens; the two callers that pass 10 set it just
     * before the call.
     */
    private FeedItem newsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setupDrawer runs after the toolbar is assigned because the drawer toggle and the
        // subtitle calls use it.
        setupDrawer();
        restoreFragment(savedInstanceState);

        lastUpdateView = (TextView) findViewById(R.id.tvLastUpdate);

    }

    private void setupDrawer() {
        // Create drawer toggle
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so its toolbar icon follows drawer motion, and
        // syncState matches the icon to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Create navigation view and setup the listener
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Check default radio button and show appropriate subtitle
        Menu menu = navigationView.getMenu();
        // Item 0 is checked to match the section-0 fragment that restoreFragment adds first. On
        // recreation the restored section's fragment (shown, or behind an article) is found by its
        // tag, and its item is checked instead.
        int section = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (getSupportFragmentManager().findFragmentByTag("tag" + i) != null) section = i;
        }
        menu.getItem(section).setChecked(true);
        toolbar.setSubtitle("Top Stories");
        toolbar.setSubtitle(menu.getItem(section).getTitle());
    }

    private void clearState() {
    }

    /**
     * Back first closes an open drawer. Otherwise default handling pops an article's back stack
     * entry or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer items map to section indexes in menu order, and each sets the matching subtitle.
        // An unmatched id changes no section but still closes the drawer and returns true, so the
        // item shows as selected.
        switch(item.getItemId()) {
            case R.id.nav_top_stories:
                showSection(0, false);
                toolbar.setSubtitle(getString(R.string.news_top_stories));
                break;
            case R.id.nav_world:
                showSection(1, false);
                toolbar.setSubtitle(getString(R.string.news_world));
                break;
            case R.id.nav_business:
                showSection(2, false);
                toolbar.setSubtitle(getString(R.string.news_business));
                break;
            case R.id.nav_nation:
                showSection(3, false);
                toolbar.setSubtitle(getString(R.string.news_nation));
                break;
            case R.id.nav_technology:
                showSection(4, false);
                toolbar.setSubtitle(getString(R.string.news_technology));
                break;
            case R.id.nav_elections:
                showSection(5, false);
                toolbar.setSubtitle(getString(R.string.news_elections));
                break;
            case R.id.nav_politics:
                showSection(6, false);
                toolbar.setSubtitle(getString(R.string.news_politics));
                break;
            case R.id.nav_entertainment:
                showSection(7, false);
                toolbar.setSubtitle(getString(R.string.news_entertainment));
                break;
            case R.id.nav_sport:
                showSection(8, false);
                toolbar.setSubtitle(getString(R.string.news_sport));
                break;
            case R.id.nav_health:
                showSection(9, false);
                toolbar.setSubtitle(getString(R.string.news_health));
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * On first launch, section 0 ("h") is added without a back stack entry. After recreation the
     * fragment manager has already put the fragments back, so only the field is pointed at the one
     * tagged for currentSection.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fragment = NewsFragment.newInstance("h");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "tag0")
                    .commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag("tag" + currentSection);
        }
    }

    /**
     * Example: picking id 3 from the drawer pops every back stack entry and looks up "tag3". If
     * that tag is absent it builds NewsFragment "n", then replaces the container under "tag3" with
     * no back stack entry. Id 10 from a list builds the article page from newsItem's link and
     * pushes the swap onto the back stack.
     */
    private void showSection(int id, boolean fromFragment) {
        currentSection = id;
        clearState();
        // A drawer switch first pops an open article, so the list held by its back stack entry is
        // shown again before the lookup and is never added a second time by a later Back.
        if (!fromFragment) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragment = getSupportFragmentManager().findFragmentByTag("tag" + id);
        if (fragment == null) {
            switch (id) {
                case 0:
                    fragment = NewsFragment.newInstance("h");
                    break;
                case 1:
                    fragment = NewsFragment.newInstance("w");
                    break;
                case 2:
                    fragment = NewsFragment.newInstance("b");
                    break;
                case 3:
                    fragment = NewsFragment.newInstance("n");
                    break;
                case 4:
                    fragment = NewsFragment.newInstance("t");
                    break;
                case 5:
                    fragment = NewsFragment.newInstance("el");
                    break;
                case 6:
                    fragment = NewsFragment.newInstance("p");
                    break;
                case 7:
                    fragment = NewsFragment.newInstance("e");
                    break;
                case 8:
                    fragment = NewsFragment.newInstance("s");
                    break;
                case 9:
                    fragment = NewsFragment.newInstance("m");
                    break;
                case 10:
                    fragment = WebContentFragment.newInstance(newsItem.getLink());
                    break;
                default:
                    break;
            }
        }
        // Fade and Slide are framework transitions added in API 21, so they are set only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setEnterTransition(new Fade());
            fragment.setExitTransition(new Slide());
        }
        if (fromFragment) {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragment, "tag" + id)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "tag" + id)
                    .commitAllowingStateLoss();

        }
    }

    @Override
    public void onSectionChanged(int id) {
        // A section picked in the list's spinner switches as the same drawer item does; the
        // drawer items are in section order.
        MenuItem item = ((NavigationView) findViewById(R.id.nav_view)).getMenu().getItem(id);
        item.setChecked(true);
        onNavigationItemSelected(item);
    }

    @Override
    public void onArticleSelected(FeedItem item) {
        Log.d("TITLE: ", item.getTitle());
        newsItem = item;
        showSection(10, true);
    }

    @Override
    public void onTitleChanged(String title) {
        // The string becomes the link of a fresh FeedItem, so the article page opens it as its
        // address.
        newsItem = new FeedItem().setLink(title);
        showSection(10, true);
    }

    @Override
    public void updateLastUpdateLabel(String date) {
        // Shows the text the list fragment passes, unchanged.
        lastUpdateView.setText(date);
    }
}
