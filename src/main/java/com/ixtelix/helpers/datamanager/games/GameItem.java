package com.ixtelix.helpers.datamanager.games;

import java.util.ArrayList;

/**
 * One online game from the games feed or the TopGames table. Saved with Gson, so the field names
 * are the stored JSON.
 */
public class GameItem {

    private String title;
    private String url;
    private String imageUrl;
    private boolean favorite;

    public GameItem(String title, String category, String url, String imageUrl, ArrayList<Object> pendingItems, boolean favorite) {
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
