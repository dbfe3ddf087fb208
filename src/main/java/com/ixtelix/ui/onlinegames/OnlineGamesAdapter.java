/*
 * Shows a list of GameItem objects in a RecyclerView, with the int category given at construction
 * choosing the row layout, which child views each holder looks up, how a row binds and reacts to
 * taps, and how many rows appear. Tapping play in categories 1 to 4 and 7 calls openGame, which
 * casts the context to the hosting activity for that category, shows its WebView and loads the
 * game's URL. The star calls toggleFavorite, which edits the static GameCategories.onlineGames
 * list and saves it as JSON through PreferenceStore. Categories 5 and 6 instead match the row's
 * title against the static OnlineGamesActivity.gameAds list and pass each matching ad to
 * AdItem.handleClick. Because GameViewHolder reads the adapter's category, inflation, view lookup
 * and binding must all agree on which views exist.
 */
package com.ixtelix.ui.onlinegames;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.games.GameCategories;
import com.ixtelix.helpers.datamanager.games.GameItem;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.transform.picasso.RoundedTransformation;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class OnlineGamesAdapter extends RecyclerView.Adapter {
    /**
     * List supplied by the caller. The adapter reads titles, image URLs and URLs from it, and sets
     * favorite flags on its items in place.
     */
    private final ArrayList<GameItem> games;
    /**
     * Must be the activity type that openGame casts to for this category:
     * FavoritesOnlineGamesActivity for category 3, GamesCategoryActivity for category 4 and
     * OnlineGamesActivity otherwise. toggleFavorite also casts it for category 3.
     */
    private Context context;
    /**
     * Selects the behaviour of every method here. Cases 1 to 7 are handled explicitly, and other
     * values fall to default branches.
     */
    private final int category;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns GameViewHolder instances.
        bindGame((GameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }

    public OnlineGamesAdapter(ArrayList<GameItem> games, int category, Context context) {
        this.games = games;
        this.category = category;
        this.context = context;
    }

    /**
     * Categories 3 to 7 inflate cell_game_from_category and every other category inflates
     * cell_game. viewType is not read, so all rows in one adapter share a layout. Passing false
     * for attachToRoot leaves attaching the row to the RecyclerView.
     */
    public GameViewHolder createGameViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        switch (category) {

            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_game_from_category, parent, false);
                return new GameViewHolder(itemView);

            case 4:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_game_from_category, parent, false);
                return new GameViewHolder(itemView);

            case 5:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_game_from_category, parent, false);
                return new GameViewHolder(itemView);

            case 6:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_game_from_category, parent, false);
                return new GameViewHolder(itemView);

            case 7:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_game_from_category, parent, false);
                return new GameViewHolder(itemView);

            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_game, parent, false);
                return new GameViewHolder(itemView);

        }
    }

    /**
     * The second parameter receives the bind position but is not read. Categories outside 1 to 7
     * hit the empty default and bind nothing.
     */
    public void bindGame(final GameViewHolder holder, int viewType) {

        // The final local is captured by the click listeners below, so each listener acts on the
        // row position read at bind time.
        final int position = holder.getAdapterPosition();

        switch (category) {

            case 1:

                // Setting the star on every bind keeps a recycled row from showing the previous
                // item's star.
                updateStarIcon(position, holder);

                holder.title.setText(games.get(position).getTitle());

                // Picasso loads the image asynchronously into the row. Each category uses the same
                // rounded transformation.
                Picasso.with(holder.image.getContext())
                        .load(games.get(position).getImageUrl())
                        .transform(new RoundedTransformation(4, 1))
                        .into(holder.image);

                // In categories 1 and 2 the whole mainPlayLayout is the tap target, because only
                // those holders look up that view. Categories 3, 4 and 7 use playButton instead.
                holder.mainPlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        openGame(position);
                    }
                });

                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Passes the holder so toggleFavorite can swap this row's star icon
                        // straight away.
                        toggleFavorite(position, holder);
                    }
                });

                break;

            case 2:

                updateStarIcon(position, holder);

                holder.title.setText(games.get(position).getTitle());
                // Both calls set the same text, so the title shown is the game's title.
                holder.title.setText(games.get(position).getTitle());

                Picasso.with(holder.image.getContext())
                        .load(games.get(position).getImageUrl())
                        .transform(new RoundedTransformation(4, 1))
                        .into(holder.image);

                holder.mainPlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        openGame(position);
                    }
                });

                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        toggleFavorite(position, holder);
                    }
                });

                break;

            case 3:
                updateStarIcon(position, holder);

                holder.title.setText(games.get(position).getTitle());
                Picasso.with(holder.image.getContext())
                        .load(games.get(position).getImageUrl())
                        .transform(new RoundedTransformation(4, 1))
                        .into(holder.image);

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        openGame(position);
                    }
                });

                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        toggleFavorite(position, holder);
                    }
                });

                break;

            case 4:
                updateStarIcon(position, holder);

                holder.title.setText(games.get(position).getTitle());
                Picasso.with(holder.image.getContext())
                        .load(games.get(position).getImageUrl())
                        .transform(new RoundedTransformation(4, 1))
                        .into(holder.image);

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        openGame(position);
                    }
                });

                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        toggleFavorite(position, holder);
                    }
                });

                break;

            case 5:

                // Categories 5 and 6 hide the star and its background and show the download area.
                // Their holders look up starBackground and downloadLayout for this purpose.
                holder.favoriteButton.setVisibility(View.GONE);
                holder.starBackground.setVisibility(View.GONE);

                holder.downloadLayout.setVisibility(View.VISIBLE);

                holder.title.setText(games.get(position).getTitle());

                Picasso.with(holder.image.getContext())
                        .load(games.get(position).getImageUrl())
                        .transform(new RoundedTransformation(4, 1))
                        .into(holder.image);

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // Looks in GameCategories.recommendedGames, not in games, and matches when
                        // the recommended title contains the ad title, case-sensitively. For
                        // example, a title "Puzzle Quest Deluxe" matches an ad titled "Puzzle
                        // Quest". Every matching ad is clicked, so two matches give two
                        // handleClick calls.
                        for (int i = 0; i < OnlineGamesActivity.gameAds.size(); i++) {
                            if (GameCategories.recommendedGames.get(position).getTitle().contains(OnlineGamesActivity.gameAds.get(i).getTitle())) {
                                AdItem.handleClick(holder.itemView.getContext(), OnlineGamesActivity.gameAds.get(i), AdManager.AdPlacement.ONLINE_GAME);
                                Logger.debug("Offer ==  " + OnlineGamesActivity.gameAds.get(i).getTitle());
                            }
                        }

                    }
                });

                break;

            case 6:

                holder.favoriteButton.setVisibility(View.GONE);
                holder.starBackground.setVisibility(View.GONE);

                holder.downloadLayout.setVisibility(View.VISIBLE);

                holder.title.setText(games.get(position).getTitle());

                Picasso.with(holder.image.getContext())
                        .load(games.get(position).getImageUrl())
                        .transform(new RoundedTransformation(4, 1))
                        .into(holder.image);

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        boolean isDownload = false;

                        for (int j = 0; j < OnlineGamesActivity.gameAds.size(); j++) {

                            // Category 6 matches in the other direction, ignoring case: the ad
                            // title must contain the recommended title. For example, an ad "Puzzle
                            // Quest HD" matches the title "puzzle quest".
                            if (OnlineGamesActivity.gameAds.get(j).getTitle().toLowerCase().contains(GameCategories.recommendedGames.get(position).getTitle().toLowerCase())) {
                                AdItem.handleClick(holder.itemView.getContext(), OnlineGamesActivity.gameAds.get(j), AdManager.AdPlacement.ONLINE_GAME);
                                isDownload = true;
                            }//end if
                        }//end for

                        // Reload the ads once if no offer matched
                        if (!isDownload) {

                            // Replaces the static list shared with OnlineGamesActivity, so later
                            // taps in any row see the freshly fetched ads. If the second pass also
                            // finds no match, the tap does nothing.
                            OnlineGamesActivity.gameAds = AdManager.getAdsFor(view.getContext(), AdManager.AdPlacement.ONLINE_GAME, AdManager.AdCategory.GAMES);

                            for (int i = 0; i < OnlineGamesActivity.gameAds.size(); i++) {

                                if (OnlineGamesActivity.gameAds.get(i).getTitle().toLowerCase().contains(GameCategories.recommendedGames.get(position).getTitle().toLowerCase())) {
                                    AdItem.handleClick(holder.itemView.getContext(), OnlineGamesActivity.gameAds.get(i), AdManager.AdPlacement.ONLINE_GAME);
                                    Logger.debug("Offer ==  " + OnlineGamesActivity.gameAds.get(i).getTitle());
                                    isDownload = true;
                                }//end if

                            }//end for

                        }//end if

                    }//end onClick(final View view)

                });
                break;

            case 7:

                try {

                    // getItemCount always reports 8 rows here. With fewer games, the size check in
                    // updateStarIcon gives an empty star, and the title lookup then throws. The
                    // catch logs this, and the row keeps whatever it showed before.
                    updateStarIcon(position, holder);

                    holder.title.setText(games.get(position).getTitle());

                    Picasso.with(holder.image.getContext())
                            .load(games.get(position).getImageUrl())
                            .transform(new RoundedTransformation(4, 1))
                            .into(holder.image);

                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            // A game without a URL is not opened, so tapping it has no effect.
                            if (games.get(position).getUrl() != null) {

                                openGame(position);

                            }
                        }
                    });

                    holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            toggleFavorite(position, holder);
                        }
                    });

                } catch (IndexOutOfBoundsException exception) {

                    Logger.error("Catch IndexOutOfBoundsException");
                }

                break;

            default:
                break;
        }

    }

    /**
     * An inner, non-static class, so its constructor can read the adapter's category. Fields its
     * category does not look up stay null, and binding code must only touch views that its
     * category assigns.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set for every category.
         */
        public TextView title;
        public ImageView image;
        /**
         * Looked up for every category. Categories 5 and 6 hide it during binding.
         */
        public ImageView favoriteButton;
        public ImageView starFrame;

        /**
         * Looked up only for categories 1, 2 and the default case.
         */
        public RelativeLayout mainPlayLayout;
        /**
         * Looked up only for categories 3 to 7.
         */
        public RelativeLayout playButton;

        //Used by categories 5 and 6
        public ImageView starBackground;
        /**
         * Looked up for categories 3, 5, 6 and 7, but not for 4.
         */
        public RelativeLayout downloadLayout;

        public GameViewHolder(View v) {
            super(v);

            // Must list the same categories as bindGame. For example, a case that binds playButton
            // must look it up here, or the listener setup would act on null.
            switch (category) {

                case 1:
                case 2:

                    this.title = (TextView) v.findViewById(R.id.labeltextView);
                    this.image = (ImageView) v.findViewById(R.id.gameImage);
                    this.mainPlayLayout = (RelativeLayout) v.findViewById(R.id.relative_play_main);
                    this.favoriteButton = (ImageView) v.findViewById(R.id.favoritButton);
                    this.starFrame = (ImageView) v.findViewById(R.id.star_frame);

                    break;

                case 3:

                    this.title = (TextView) v.findViewById(R.id.labeltextView);
                    this.image = (ImageView) v.findViewById(R.id.gameImage);
                    this.playButton = (RelativeLayout) v.findViewById(R.id.buttonPlay);
                    this.favoriteButton = (ImageView) v.findViewById(R.id.favoritButton);
                    this.downloadLayout = (RelativeLayout) v.findViewById(R.id.downloadAppRelative);
                    this.starFrame = (ImageView) v.findViewById(R.id.star_frame);

                    break;

                case 4:

                    this.title = (TextView) v.findViewById(R.id.labeltextView);
                    this.image = (ImageView) v.findViewById(R.id.gameImage);
                    this.playButton = (RelativeLayout) v.findViewById(R.id.buttonPlay);
                    this.favoriteButton = (ImageView) v.findViewById(R.id.favoritButton);
                    this.starFrame = (ImageView) v.findViewById(R.id.star_frame);

                    break;

                case 5:

                case 6:

                    this.title = (TextView) v.findViewById(R.id.labeltextView);
                    this.image = (ImageView) v.findViewById(R.id.gameImage);
                    this.playButton = (RelativeLayout) v.findViewById(R.id.buttonPlay);
                    this.favoriteButton = (ImageView) v.findViewById(R.id.favoritButton);
                    this.downloadLayout = (RelativeLayout) v.findViewById(R.id.downloadAppRelative);
                    this.starBackground = (ImageView) v.findViewById(R.id.frameBehindStar);

                    break;

                case 7:

                    this.title = (TextView) v.findViewById(R.id.labeltextView);
                    this.image = (ImageView) v.findViewById(R.id.gameImage);
                    this.playButton = (RelativeLayout) v.findViewById(R.id.buttonPlay);
                    this.favoriteButton = (ImageView) v.findViewById(R.id.favoritButton);
                    this.downloadLayout = (RelativeLayout) v.findViewById(R.id.downloadAppRelative);
                    this.starFrame = (ImageView) v.findViewById(R.id.star_frame);

                    break;

                default:

                    this.title = (TextView) v.findViewById(R.id.labeltextView);
                    this.image = (ImageView) v.findViewById(R.id.gameImage);
                    this.mainPlayLayout = (RelativeLayout) v.findViewById(R.id.relative_play_main);
                    this.favoriteButton = (ImageView) v.findViewById(R.id.favoritButton);
                    this.starFrame = (ImageView) v.findViewById(R.id.star_frame);
                    break;

            }

        }
    }

    /**
     * A row counts as a favorite if its own flag is set or its title is already in the saved list,
     * so an item loaded without the flag still toggles off. Either branch updates the icon, the
     * item flag and the saved list, then writes the whole list as JSON under the JSonOnLineGames
     * key.
     */
    private void toggleFavorite(final int position, GameViewHolder holder) {

        boolean isFavorite = games.get(position).isFavorite() || GameCategories.containsOnlineGame(games.get(position).getTitle());

        Gson toGson = new GsonBuilder().create();

        if (isFavorite) {

            holder.favoriteButton.setImageResource(R.drawable.ic_star_empty);
            games.get(position).setFavorite(false);
            // Removal is by title, so it clears the saved entry even when the saved object is a
            // different instance from this row's item.
            GameCategories.removeOnlineGame(games.get(position).getTitle());

            PreferenceStore.setPreference(R.string.JSonOnLineGames, toGson.toJson(GameCategories.onlineGames));

        } else {

            games.get(position).setFavorite(true);

            holder.favoriteButton.setImageResource(R.drawable.ic_star);

            // The same GameItem instance is appended, so later flag changes on this row's item
            // also show in the saved list. Stored data may have left the list null.
            if (GameCategories.onlineGames == null)
                GameCategories.onlineGames = new ArrayList<>();
            GameCategories.onlineGames.add(games.get(position));

            // The element at size minus one is the item just appended, so its flag is set to true
            // again.
            GameCategories.onlineGames.get(GameCategories.onlineGames.size() - 1).setFavorite(true);

            String jsonOnlineGames = toGson.toJson(GameCategories.onlineGames);
            PreferenceStore.setPreference(R.string.JSonOnLineGames, jsonOnlineGames);

        }

        // Category 3 is the favorites screen, so the whole list is redrawn, and once no saved
        // favorites remain, the screen's empty view is shown.
        if (category == 3) {

            notifyDataSetChanged();

            if (GameCategories.onlineGames.size() == 0) {
                RelativeLayout relativeLayout = (RelativeLayout) ((FavoritesOnlineGamesActivity) context).findViewById(R.id.image_no_favorites);
                relativeLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * The size check makes a position past the end of games show an empty star instead of
     * throwing. For example, with 5 games, position 6 gets ic_star_empty.
     */
    private void updateStarIcon(int position, GameViewHolder holder) {
        if (games != null && games.size() > position) {
            if (games.get(position).isFavorite() || GameCategories.containsOnlineGame(games.get(position).getTitle())) {
                holder.favoriteButton.setImageResource(R.drawable.ic_star);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_star_empty);
            }
        } else {
            holder.favoriteButton.setImageResource(R.drawable.ic_star_empty);
        }
    }

    /**
     * Logs a Flurry event on every open. Then, for the hosting activity, it unlocks rotation, puts
     * the game title in the header, sets the static OnlineGamesActivity.webViewOpen flag, shows
     * the WebView and loads the game's URL.
     */
    private void openGame(final int position) {

        FlurryAgent.logEvent(context.getString(R.string.online_game_play_event_event));

        switch (category) {

            // Only the favorites screen uses category 3, so context must be a
            // FavoritesOnlineGamesActivity, or the cast throws ClassCastException.
            case 3:

                ((FavoritesOnlineGamesActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                TextView title = (TextView) ((FavoritesOnlineGamesActivity) context).findViewById(R.id.favorites_header);
                title.setText(games.get(position).getTitle());

                OnlineGamesActivity.webViewOpen = true;

                WebView webView = (WebView) ((FavoritesOnlineGamesActivity) context).findViewById(R.id.web_ViewOnlineGames);

                webView.setVisibility(View.VISIBLE);

                // The settings are applied before loadUrl so that the first page load uses them.
                // The cache limit works out to 1024 * 1024 * 8 = 8,388,608 bytes.
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.loadUrl(games.get(position).getUrl());

                break;

            // Category 4 needs a GamesCategoryActivity context and writes the title into that
            // activity's category header.
            case 4:

                ((GamesCategoryActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                TextView itemTitle = (TextView) ((GamesCategoryActivity) context).findViewById(R.id.categoy_header);
                itemTitle.setText(games.get(position).getTitle());

                OnlineGamesActivity.webViewOpen = true;

                WebView myWebView = (WebView) ((GamesCategoryActivity) context).findViewById(R.id.web_ViewOnlineGames);

                myWebView.setVisibility(View.VISIBLE);

                myWebView.getSettings().setDomStorageEnabled(true);
                myWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
                myWebView.getSettings().setAppCacheEnabled(true);
                myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                myWebView.getSettings().setAllowFileAccess(true);
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                myWebView.loadUrl(games.get(position).getUrl());

                break;

            // Serves categories 1, 2 and 7, plus any other value that reaches this method. It also
            // collapses the app bar, which the other two branches do not.
            default:

                ((OnlineGamesActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                TextView name = (TextView) ((OnlineGamesActivity) context).findViewById(R.id.online_games_header);
                name.setText(games.get(position).getTitle());

                AppBarLayout appBarLayout = (AppBarLayout) ((OnlineGamesActivity) context).findViewById(R.id.main_appbar);
                appBarLayout.setExpanded(false);

                OnlineGamesActivity.webViewOpen = true;

                WebView onlineGamesWebView = (WebView) ((OnlineGamesActivity) context).findViewById(R.id.web_ViewOnlineGames);

                onlineGamesWebView.setVisibility(View.VISIBLE);

                onlineGamesWebView.getSettings().setDomStorageEnabled(true);
                onlineGamesWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
                onlineGamesWebView.getSettings().setAppCacheEnabled(true);
                onlineGamesWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                onlineGamesWebView.getSettings().setAllowFileAccess(true);
                onlineGamesWebView.getSettings().setJavaScriptEnabled(true);

                onlineGamesWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                onlineGamesWebView.loadUrl(games.get(position).getUrl());

                break;

        }


    }

    @Override
    public int getItemCount() {

        // Each category caps its rows differently, and bindGame must stay within what it can bind
        // for each position.
        switch (category) {

            case 1:

                // Category 1 shows at most 4 rows. For example, 6 games give 4 rows and 3 games
                // give 3.
                if (games.size() <= 4) {
                    return games.size();
                } else {
                    return 4;
                }

            case 2:

                // Category 2 shows at most 10 rows. For example, 15 games give 10 rows and 7 games
                // give 7.
                if (games.size() > 10) {
                    return 10;
                } else {
                    return games.size();
                }

            case 3:

                return games.size();

            case 4:

                return games.size();

            // Below 4 games every game gets a row, so 3 games give 3 rows. Otherwise the count is 4.
            case 5:

                if (games.size() < 4) {
                    return games.size();
                }

                return 4;

            // Same rule with a cap of 8, so 5 games give 5 rows and 12 games give 8.
            case 6:

                if (games.size() < 8) {
                    return games.size();
                }

                return 8;

            case 7:

                // Category 7 always reports 8 rows, whatever the list size. Positions past the end
                // of games are handled by the guard in updateStarIcon and the catch in bindGame.
                return 8;

            default:

                // Categories 3, 4 and any other value show one row per game.
                return games.size();

        }

    }

}
