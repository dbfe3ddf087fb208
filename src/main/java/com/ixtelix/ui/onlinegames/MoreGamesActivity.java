package com.ixtelix.ui.onlinegames;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.crashlytics.android.Crashlytics;

/**
 * Menu of game category tiles plus a favourites button. Each tile opens GamesCategoryActivity with
 * its category name as an extra.
 */
public class MoreGamesActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "MoreGamesActivity");
        setContentView(R.layout.activity_more_games);
        setupClickListeners();
    }

    private void setupClickListeners() {
        // Every id here must exist in activity_more_games; findViewById returns null for a missing
        // one, and the setOnClickListener call below then throws NullPointerException.
        RelativeLayout arcadeLayout = (RelativeLayout) findViewById(R.id.arcadeRelativeLayout);
        RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.actionRelativeLayout);
        RelativeLayout puzzleLayout = (RelativeLayout) findViewById(R.id.puzzleRelativeLayout);
        RelativeLayout skillLayout = (RelativeLayout) findViewById(R.id.title_skill_relative);
        RelativeLayout wordLayout = (RelativeLayout) findViewById(R.id.wordRelativeLayout);
        RelativeLayout sportLayout = (RelativeLayout) findViewById(R.id.sportRelativeLayout);
        RelativeLayout raceLayout = (RelativeLayout) findViewById(R.id.raceRelativeLayout);
        RelativeLayout jumpLayout = (RelativeLayout) findViewById(R.id.jumpRelativeLayout);
        RelativeLayout girlLayout = (RelativeLayout) findViewById(R.id.girlRelativeLayout);
        RelativeLayout classicLayout = (RelativeLayout) findViewById(R.id.classicRelativeLayout);
        RelativeLayout brainLayout = (RelativeLayout) findViewById(R.id.brainRelativeLayout);
        RelativeLayout boardLayout = (RelativeLayout) findViewById(R.id.boardRelativeLayout);
        RelativeLayout otherLayout = (RelativeLayout) findViewById(R.id.otherRelativeLayout);
        RelativeLayout newLayout = (RelativeLayout) findViewById(R.id.newRelativeLayout);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topRelativeLayout);
        // The id is spelled promrtedRelativeLayout here and in onClick; both places must change
        // together.
        RelativeLayout promotedLayout = (RelativeLayout) findViewById(R.id.promrtedRelativeLayout);

        TextView favButton = (TextView) findViewById(R.id.btn_online_games_favorites);

        // Every view registered here needs a matching case in onClick; a view without one is
        // clicked with no effect.
        arcadeLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        puzzleLayout.setOnClickListener(this);
        skillLayout.setOnClickListener(this);
        wordLayout.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        raceLayout.setOnClickListener(this);
        jumpLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        classicLayout.setOnClickListener(this);
        brainLayout.setOnClickListener(this);
        boardLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        newLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        promotedLayout.setOnClickListener(this);
        favButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case puts the category name under the key text of R.string.category_name, which
        // GamesCategoryActivity reads back. The value is the display text of a category string
        // resource. It sets the header text, selects the games through
        // GameCategories.getGamesByCategory and picks the toolbar icon by exact string match, so
        // renaming a string resource changes all three.
        switch (v.getId()) {
            case R.id.arcadeRelativeLayout:
                Intent i1 = new Intent(this, GamesCategoryActivity.class);
                i1.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.arcade_games));
                startActivity(i1);
                break;
            case R.id.actionRelativeLayout:
                Intent i2 = new Intent(this, GamesCategoryActivity.class);
                i2.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.action_games));
                startActivity(i2);
                break;
            case R.id.puzzleRelativeLayout:
                Intent i3 = new Intent(this, GamesCategoryActivity.class);
                i3.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.puzzle_game));
                startActivity(i3);
                break;
            case R.id.title_skill_relative:
                Intent i4 = new Intent(this, GamesCategoryActivity.class);
                i4.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.skill_game));
                startActivity(i4);
                break;
            case R.id.wordRelativeLayout:
                Intent i5 = new Intent(this, GamesCategoryActivity.class);
                i5.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.word_game));
                startActivity(i5);
                break;
            case R.id.sportRelativeLayout:
                Intent i6 = new Intent(this, GamesCategoryActivity.class);
                i6.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.sport_games));
                startActivity(i6);
                break;
            case R.id.raceRelativeLayout:
                Intent i7 = new Intent(this, GamesCategoryActivity.class);
                i7.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.racing_games));
                startActivity(i7);
                break;
            case R.id.jumpRelativeLayout:
                Intent i8 = new Intent(this, GamesCategoryActivity.class);
                i8.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.jumpRun_games));
                startActivity(i8);
                break;
            case R.id.girlRelativeLayout:
                Intent i9 = new Intent(this, GamesCategoryActivity.class);
                i9.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.games_for_girls));
                startActivity(i9);
                break;
            case R.id.classicRelativeLayout:
                Intent i10 = new Intent(this, GamesCategoryActivity.class);
                i10.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.classic_games));
                startActivity(i10);
                break;
            case R.id.brainRelativeLayout:
                Intent i11 = new Intent(this, GamesCategoryActivity.class);
                i11.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.brainTeaser_games));
                startActivity(i11);
                break;
            case R.id.boardRelativeLayout:
                Intent i12 = new Intent(this, GamesCategoryActivity.class);
                i12.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.board_games));
                startActivity(i12);
                break;
            case R.id.promrtedRelativeLayout:
                Intent i13 = new Intent(this, GamesCategoryActivity.class);
                // This text must equal the "Recommended Games" literal in GamesCategoryActivity,
                // which selects GameCategories.recommendedGames; any other text falls back to
                // getGamesByCategory.
                i13.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.recommended_games));
                startActivity(i13);
                break;
            // A category whose text matches no icon label in GamesCategoryActivity shows
            // ic_other_bnw in the toolbar.
            case R.id.otherRelativeLayout:
                Intent i14 = new Intent(this, GamesCategoryActivity.class);
                i14.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.others_games));
                startActivity(i14);
                break;
            case R.id.newRelativeLayout:
                Intent i15 = new Intent(this, GamesCategoryActivity.class);
                i15.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.new_games));
                startActivity(i15);
                break;
            case R.id.topRelativeLayout:
                Intent i16 = new Intent(this, GamesCategoryActivity.class);
                i16.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.top_games));
                startActivity(i16);
                break;
            case R.id.btn_online_games_favorites:
                // Unlike the favourites button on the category screen, this start adds no
                // FLAG_ACTIVITY_NEW_TASK, so favourites opens in the current task.
                Intent intent = new Intent(this, FavoritesOnlineGamesActivity.class);
                startActivity(intent);
                break;
        }
    }
}
