/*
 * Keeps the game lists as static fields shared across the app; GameLoader fills them and callers
 * read them by category label. getGamesByCategory maps a display label to one of the lists, and
 * clearAll empties them in place. The two online-game methods search or prune onlineGames by
 * title. Only onlineGames may be null or replaced wholesale, so each method that touches it checks
 * for null first.
 */
package com.ixtelix.helpers.datamanager.games;

import java.util.ArrayList;

public class GameCategories
{
    /**
     * Private and only cleared here; it is a separate list from GameLoader's own pendingItems.
     */
    private static ArrayList<Object> pendingItems = new ArrayList<Object>();
    public static ArrayList<GameItem> allGames = new ArrayList<>();
    public static ArrayList<GameItem> newGames = new ArrayList<>();
    public static ArrayList<GameItem> arcadeGames = new ArrayList<>();
    public static ArrayList<GameItem> actionGames = new ArrayList<>();
    public static ArrayList<GameItem> puzzleGames = new ArrayList<>();
    public static ArrayList<GameItem> skillGames = new ArrayList<>();
    public static ArrayList<GameItem> wordGames = new ArrayList<>();
    public static ArrayList<GameItem> sportGames = new ArrayList<>();
    public static ArrayList<GameItem> racingGames = new ArrayList<>();
    public static ArrayList<GameItem> jumpRunGames = new ArrayList<>();
    public static ArrayList<GameItem> girlsGames = new ArrayList<>();
    public static ArrayList<GameItem> classicGames = new ArrayList<>();
    public static ArrayList<GameItem> brainTeaserGames = new ArrayList<>();
    public static ArrayList<GameItem> boardGames = new ArrayList<>();
    public static ArrayList<GameItem> otherGames = new ArrayList<>();
    public static ArrayList<GameItem> onlineGames = new ArrayList<>();
    public static ArrayList<GameItem> topGames = new ArrayList<>();
    public static ArrayList<GameItem> recommendedGames = new ArrayList<>();

    /**
     * Labels must match exactly and are case-sensitive, and a null label throws
     * NullPointerException from the switch. Any other label, including labels for allGames or
     * onlineGames, returns otherGames. The list returned is the shared static one, not a copy.
     */
    public static ArrayList<GameItem> getGamesByCategory(String category)
    {
        ArrayList<GameItem> games;
        switch (category)
        {
            case "New Games":
                games = GameCategories.newGames;
                break;
            case "Arcade Games":
                games = GameCategories.arcadeGames;
                break;
            case "Action Games":
                games = GameCategories.actionGames;
                break;
            // This label and the skill and word labels are singular, so "Puzzle Games", for
            // instance, falls to the default and returns otherGames.
            case "Puzzle Game":
                games = GameCategories.puzzleGames;
                break;
            case "Skill Game":
                games = GameCategories.skillGames;
                break;
            case "Word Game":
                games = GameCategories.wordGames;
                break;
            case "Sport Games":
                games = GameCategories.sportGames;
                break;
            case "Racing Games":
                games = GameCategories.racingGames;
                break;
            case "Games For Girls":
                games = GameCategories.girlsGames;
                break;
            case "Classic Games":
                games = GameCategories.classicGames;
                break;
            case "Brain Teaser Games":
                games = GameCategories.brainTeaserGames;
                break;
            case "Board Games":
                games = GameCategories.boardGames;
                break;
            case "Jump & Run Games":
                games = GameCategories.jumpRunGames;
                break;
            case "Top Games":
                games = GameCategories.topGames;
                break;
            case "Recommended Games":
                games = GameCategories.recommendedGames;
                break;
            default:
                games = GameCategories.otherGames;
                break;
        }
        return games;
    }

    /**
     * Empties the lists in place, so references held elsewhere see the cleared contents.
     * onlineGames can be swapped for a new list by GameLoader, so an older reference to it is left
     * untouched; when stored data replaced it with null it is skipped.
     */
    public static void clearAll()
    {
        pendingItems.clear();
        allGames.clear();
        newGames.clear();
        arcadeGames.clear();
        actionGames.clear();
        puzzleGames.clear();
        skillGames.clear();
        wordGames.clear();
        sportGames.clear();
        racingGames.clear();
        jumpRunGames.clear();
        girlsGames.clear();
        classicGames.clear();
        brainTeaserGames.clear();
        boardGames.clear();
        otherGames.clear();
        if (onlineGames != null)
            onlineGames.clear();
        topGames.clear();
        recommendedGames.clear();
    }

    public static boolean containsOnlineGame(String gameTitle)
    {
        // Titles are compared with String.equals, so a null gameTitle never matches; a null or
        // empty onlineGames gives false.
        boolean containsOnlineGame = false;
        if (GameCategories.onlineGames != null)
        {
            for (int i = 0; i < GameCategories.onlineGames.size(); i++)
            {
                if (GameCategories.onlineGames.get(i).getTitle().equals(gameTitle))
                    return true;
            }
        }
        return containsOnlineGame;
    }

    public static void removeOnlineGame(String gameTitle)
    {
        if (GameCategories.onlineGames != null)
        {
            // Removes every entry with the title, not just the first. The i-- after a removal
            // makes the loop re-check the slot that the next element shifted into: for titles [A,
            // B, B], removing the B at index 1 moves the second B to index 1, and the loop visits
            // index 1 again.
            for (int i = 0; i < GameCategories.onlineGames.size(); i++)
            {
                if (GameCategories.onlineGames.get(i).getTitle().equals(gameTitle))
                    GameCategories.onlineGames.remove(i--);
            }
        }
    }
}
