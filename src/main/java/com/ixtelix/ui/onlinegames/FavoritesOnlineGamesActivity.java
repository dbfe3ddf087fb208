/*
 * Shows favorite online games above a grid of recommended games, with a WebView for playing laid
 * over the content. setupViews builds both four-column grids from the static lists in
 * GameCategories and inserts the WebView, which starts invisible. The static
 * OnlineGamesActivity.webViewOpen flag marks a running game. Back and the home button first clear
 * the page, hide the WebView, restore the header and reset the flag, and onDestroy does the same
 * before destroying the WebView.
 */
package com.ixtelix.ui.onlinegames;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.Analytics;
import com.ixtelix.helpers.datamanager.games.GameCategories;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;

public class FavoritesOnlineGamesActivity extends AppCompatActivity implements View.OnClickListener{
    private WebView webView;
    private TextView headerText;
    private RelativeLayout myFavoritesLayout;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The event is sent before teardown, and the WebView is detached from its parent before
        // destroy() so no layout still holds it.
        Analytics.trackFlurryEvent(getString(R.string.online_games_event), 0);
        super.onDestroy();
        myFavoritesLayout.removeView(webView);
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        headerText.setText(R.string.favorite);
        // Reset here too because the flag is static and outlives this activity.
        OnlineGamesActivity.webViewOpen = false;
        webView.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "FavoritesOnlineGamesActivity");
        setContentView(R.layout.activity_favorites_online_games);
        setupViews();
    }

    private void setupViews() {
        myFavoritesLayout = (RelativeLayout) findViewById(R.id.favorites_online_main);
        headerText = (TextView) findViewById(R.id.favorites_header);
        // Built in code on the application context rather than the activity, given a fixed id and
        // offset by a 73 dp top margin.
        webView = new WebView(this.getApplicationContext());
        webView.setId(R.id.web_ViewOnlineGames);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, LauncherUtils.dpToPx(73), 0, 0);
        webView.setLayoutParams(layoutParams);
        webView.setVisibility(View.INVISIBLE);
        myFavoritesLayout.addView(webView);

        findViewById(R.id.btn_home_online).setOnClickListener(this);
        RecyclerView favoritesRecyclerView = (RecyclerView) findViewById(R.id.favorites_recycler_view);
        favoritesRecyclerView.setHasFixedSize(true);
        favoritesRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // A grid whose source list is null or empty gets no adapter; the second adapter argument
        // differs per grid, 3 here and 5 for the promoted grid.
        if (GameCategories.onlineGames != null && GameCategories.onlineGames.size() != 0)
            favoritesRecyclerView.setAdapter(new OnlineGamesAdapter(GameCategories.onlineGames, 3, this));


        RecyclerView promotedRecyclerView = (RecyclerView) findViewById(R.id.promotedRecyclerView);
        promotedRecyclerView.setHasFixedSize(true);
        promotedRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        if (GameCategories.recommendedGames != null && GameCategories.recommendedGames.size() != 0)
            promotedRecyclerView.setAdapter(new OnlineGamesAdapter(GameCategories.recommendedGames, 5, this));


        RelativeLayout noFavoritesView = (RelativeLayout) findViewById(R.id.image_no_favorites);
        // Same test as the favorites adapter, so the empty-state view shows exactly when the
        // favorites grid was left without an adapter.
        if (GameCategories.onlineGames != null && GameCategories.onlineGames.size() != 0)
            noFavoritesView.setVisibility(View.GONE);
        else
            noFavoritesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        // With a game open, back only closes it and forces portrait again; the activity itself
        // stays.
        if (OnlineGamesActivity.webViewOpen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            headerText.setText(R.string.favorite);
            OnlineGamesActivity.webViewOpen = false;
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                CrashReporter.reportAndLog(e);
            }
        }
    }

    private void closeGame() {
        if (OnlineGamesActivity.webViewOpen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            headerText.setText(R.string.favorite);
            OnlineGamesActivity.webViewOpen = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_online:
                // The game is closed first so the static flag is already false when the next
                // screen starts.
                closeGame();
                Intent i = new Intent(this, OnlineGamesActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }
    }
}
