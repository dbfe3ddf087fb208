/*
 * Menu of game categories in which each category tile and the favorites button route to this
 * activity's onClick, which starts another screen. A category tile starts GamesCategoryActivity
 * with the category's display name, read from a string resource. That name goes in an extra whose
 * key is itself a string resource, and GamesCategoryActivity reads the same key and finishes if it
 * is missing. The favorites button starts FavoritesOnlineGamesActivity with no extras.
 */
package com.ixtelix.ui.onlinegames;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.crashlytics.android.Crashlytics;

public class MoreGamesActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "MoreGamesActivity");
        setContentView(R.layout.activity_more_games);
        setupClickListeners();
    }

    /**
     * Looks up sixteen category tiles and one favorites button in activity_more_games; every id
     * must resolve there before its listener is set below.
     */
    private void setupClickListeners() {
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
        // The id keeps the spelling promrtedRelativeLayout, and onClick matches on that same id.
        RelativeLayout promotedLayout = (RelativeLayout) findViewById(R.id.promrtedRelativeLayout);

        TextView favButton = (TextView) findViewById(R.id.btn_online_games_favorites);

        // Registering this activity on each view makes onClick the single dispatch point; a view
        // added here also needs a case in onClick, or its clicks do nothing.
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
        // Each category case builds a fresh intent to GamesCategoryActivity and puts the display
        // name under the category_name key. That name must match the text GamesCategoryActivity
        // compares against, or the category screen shows the default icon and takes the ordinary
        // category path.
        switch (v.getId()) {
            case R.id.arcadeRelativeLayout:
                Intent arcadeIntent = new Intent(this, GamesCategoryActivity.class);
                // If R.string.arcade_games holds "Arcade Games", the category screen shows
                // ic_arcade_bnw as its logo and loads that category's games.
                arcadeIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.arcade_games));
                // With no intent flags, the category screen opens on top of this one in the same
                // task, so back from it returns here.
                startActivity(arcadeIntent);
                break;
            case R.id.actionRelativeLayout:
                Intent actionIntent = new Intent(this, GamesCategoryActivity.class);
                actionIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.action_games));
                startActivity(actionIntent);
                break;
            case R.id.puzzleRelativeLayout:
                Intent puzzleIntent = new Intent(this, GamesCategoryActivity.class);
                puzzleIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.puzzle_game));
                startActivity(puzzleIntent);
                break;
            // The skill tile's id, title_skill_relative, follows a different pattern from the
            // other tiles; this case must use the same id as setupClickListeners.
            case R.id.title_skill_relative:
                Intent skillIntent = new Intent(this, GamesCategoryActivity.class);
                skillIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.skill_game));
                startActivity(skillIntent);
                break;
            case R.id.wordRelativeLayout:
                Intent wordIntent = new Intent(this, GamesCategoryActivity.class);
                wordIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.word_game));
                startActivity(wordIntent);
                break;
            case R.id.sportRelativeLayout:
                Intent sportIntent = new Intent(this, GamesCategoryActivity.class);
                sportIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.sport_games));
                startActivity(sportIntent);
                break;
            // The racing tile gets ic_race_bnw in the category screen only when its text is
            // exactly "Racing Games".
            case R.id.raceRelativeLayout:
                Intent raceIntent = new Intent(this, GamesCategoryActivity.class);
                raceIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.racing_games));
                startActivity(raceIntent);
                break;
            case R.id.jumpRelativeLayout:
                Intent jumpIntent = new Intent(this, GamesCategoryActivity.class);
                jumpIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.jumpRun_games));
                startActivity(jumpIntent);
                break;
            // The girls tile needs the exact text "Games For Girls" to get its own icon in the
            // category screen.
            case R.id.girlRelativeLayout:
                Intent girlIntent = new Intent(this, GamesCategoryActivity.class);
                girlIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.games_for_girls));
                startActivity(girlIntent);
                break;
            case R.id.classicRelativeLayout:
                Intent classicIntent = new Intent(this, GamesCategoryActivity.class);
                classicIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.classic_games));
                startActivity(classicIntent);
                break;
            case R.id.brainRelativeLayout:
                Intent brainIntent = new Intent(this, GamesCategoryActivity.class);
                brainIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.brainTeaser_games));
                startActivity(brainIntent);
                break;
            case R.id.boardRelativeLayout:
                Intent boardIntent = new Intent(this, GamesCategoryActivity.class);
                boardIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.board_games));
                startActivity(boardIntent);
                break;
            // GamesCategoryActivity checks this name with equals("Recommended Games"); only that
            // exact text selects the recommended list, and any other text is treated as an
            // ordinary category.
            case R.id.promrtedRelativeLayout:
                Intent promotedIntent = new Intent(this, GamesCategoryActivity.class);
                promotedIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.recommended_games));
                startActivity(promotedIntent);
                break;
            // The others tile has no entry of its own in getCategoryIcon, so unless its text
            // matches one of the listed names the category screen shows the default ic_other_bnw
            // icon.
            case R.id.otherRelativeLayout:
                Intent otherIntent = new Intent(this, GamesCategoryActivity.class);
                otherIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.others_games));
                startActivity(otherIntent);
                break;
            case R.id.newRelativeLayout:
                Intent newGamesIntent = new Intent(this, GamesCategoryActivity.class);
                newGamesIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.new_games));
                startActivity(newGamesIntent);
                break;
            // The top tile's text maps to ic_top_bnw only when it equals "Top Games" exactly.
            case R.id.topRelativeLayout:
                Intent topGamesIntent = new Intent(this, GamesCategoryActivity.class);
                topGamesIntent.putExtra(getResources().getString(R.string.category_name), getResources().getString(R.string.top_games));
                startActivity(topGamesIntent);
                break;
            // Unlike the favorites button on the category screen, this intent carries no
            // FLAG_ACTIVITY_NEW_TASK and no category extra.
            case R.id.btn_online_games_favorites:
                Intent intent = new Intent(this, FavoritesOnlineGamesActivity.class);
                startActivity(intent);
                break;
        }
    }
}
