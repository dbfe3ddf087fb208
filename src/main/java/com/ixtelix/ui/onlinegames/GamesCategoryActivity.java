/*
 * Shows the games of one category, named by a string extra, in a four-column grid, with a WebView
 * for playing games placed over it. onCreate builds the views, reads the category and finishes
 * when none is given. The category text then drives the header, the toolbar logo and which list
 * fills the grid. Like the favorites screen, it uses the static OnlineGamesActivity.webViewOpen
 * flag to decide whether back closes a running game or leaves the screen.
 */
package com.ixtelix.ui.onlinegames;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.datamanager.games.GameCategories;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;

public class GamesCategoryActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mainLayout;
    private String category;
    private WebView webView;
    private TextView categoryText;
    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "CategoryActivity");
        setContentView(R.layout.activity_games_category);
        initViews();

        // A fresh start and a recreation from saved state both read the extra and fill the list,
        // since the recreated views start as the layout defines them.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            category = null;
            // finish() does not end onCreate, so the null category set here is caught by the check
            // below.
            finish();
        } else {
            category = extras.getString(getResources().getString(R.string.category_name));
        }

        // Also catches extras that lack the category key; the return keeps the rest of setup from
        // running on a null category.
        if (category == null) {
            finish();
            return;
        }

        categoryText.setText(category);
        mToolbar.setLogo(getCategoryIcon());
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.category_recycler);
        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

            // Only the exact text "Recommended Games" picks the recommended list with argument 6,
            // and that grid stays empty when the list is null or empty. Any other name asks
            // GameCategories.getGamesByCategory for its games, with argument 4.
            if (category.equals("Recommended Games")) {
                if (GameCategories.recommendedGames != null && GameCategories.recommendedGames.size() != 0)
                    mRecyclerView.setAdapter(new OnlineGamesAdapter(GameCategories.recommendedGames,
                            6, this));
            } else {
                mRecyclerView.setAdapter(new OnlineGamesAdapter(GameCategories.getGamesByCategory(category),
                        4, this));
            }
        }
    }

    @DrawableRes
    private int getCategoryIcon() {
        int icon;
        // Matches the exact category text, so a name spelled differently falls to the default:
        // "Board Games" gives ic_board_bnw, while "Board games" gives ic_other_bnw.
        switch (category) {
            case "New Games":
                icon = R.drawable.ic_new_bnw;
                break;
            case "Arcade Games":
                icon = R.drawable.ic_arcade_bnw;
                break;
            case "Action Games":
                icon = R.drawable.ic_action_bnw;
                break;
            case "Puzzle Game":
                icon = R.drawable.ic_puzzle_bnw;
                break;
            case "Skill Game":
                icon = R.drawable.ic_skill_bnw;
                break;
            case "Word Game":
                icon = R.drawable.ic_word_bnw;
                break;
            case "Sport Games":
                icon = R.drawable.ic_sport_bnw;
                break;
            case "Racing Games":
                icon = R.drawable.ic_race_bnw;
                break;
            case "Games For Girls":
                icon = R.drawable.ic_girls_bnw;
                break;
            case "Classic Games":
                icon = R.drawable.ic_classic_bnw;
                break;
            case "Brain Teaser Games":
                icon = R.drawable.ic_brain_teaser_bnw;
                break;
            case "Board Games":
                icon = R.drawable.ic_board_bnw;
                break;
            case "Jump & Run Games":
                icon = R.drawable.ic_jump_bnw;
                break;
            case "Top Games":
                icon = R.drawable.ic_top_bnw;
                break;
            case "Recommended Games":
                icon = R.drawable.ic_promoted_bnw;
                break;
            default:
                icon = R.drawable.ic_other_bnw;
        }

        return icon;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All children, including the WebView added in initViews, are removed before the WebView
        // is destroyed.
        mainLayout.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // With a game open, back hides the WebView, restores the category header and portrait
        // orientation and clears the flag, but leaves the loaded page in place.
        if (OnlineGamesActivity.webViewOpen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webView.setVisibility(View.GONE);
            categoryText.setText(category);
            OnlineGamesActivity.webViewOpen = false;
        } else {
            // When leaving the screen, the page is cleared and the WebView destroyed before the
            // default back handling runs; an IllegalStateException from that handling is reported
            // instead of thrown.
            webView.loadUrl("about:blank");
            webView.destroy();
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                CrashReporter.reportAndLog(e);
            }
        }
    }

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_online_games_category_relative);
        categoryText = (TextView) findViewById(R.id.categoy_header);
        mToolbar = (Toolbar) findViewById(R.id.topBar);
        // Made on the application context, placed under a 73 dp top margin and kept invisible
        // until a game is shown.
        webView = new WebView(this.getApplicationContext());
        webView.setId(R.id.web_ViewOnlineGames);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, LauncherUtils.dpToPx(73), 0, 0);
        webView.setLayoutParams(layoutParams);
        webView.setVisibility(View.INVISIBLE);
        mainLayout.addView(webView);
        TextView myFavorites = (TextView) findViewById(R.id.btn_favorites_category);
        // The favorites button is optional in the layout; without it this activity never receives
        // clicks.
        if (myFavorites != null){
            myFavorites.setOnClickListener(this);
        }

    }

    private void closeGame() {
        if (OnlineGamesActivity.webViewOpen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            categoryText.setText(category);
            OnlineGamesActivity.webViewOpen = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_favorites_category:
                // Clears any running game and its flag before the favorites screen is started with
                // FLAG_ACTIVITY_NEW_TASK.
                closeGame();
                Intent i = new Intent(this, FavoritesOnlineGamesActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }
    }
}
