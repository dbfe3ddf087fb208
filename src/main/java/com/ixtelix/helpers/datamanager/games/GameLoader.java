/*
 * Fetches the games feed on a background thread, sorts each game into the shared GameCategories
 * lists, then restores the saved online-games list from shared preferences. run lowers the thread
 * priority, optionally sleeps, and calls loadGames, which parses the feed, calls listener.onLoaded
 * and only then replaces GameCategories.onlineGames. The loader appends to the lists without
 * clearing them, so a repeated load adds the entries again unless GameCategories.clearAll runs
 * first. loadTopGames works apart from this: it queries Parse asynchronously and appends to
 * topGames.
 */
package com.ixtelix.helpers.datamanager.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.app.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLoader implements Runnable
{
    /**
     * One static list handed to every GameItem built from the feed; topGames items get null
     * instead.
     */
    private static ArrayList<Object> pendingItems = new ArrayList<Object>();
    private GameLoadListener listener;
    /**
     * Milliseconds to wait before loading; zero or a negative value means no wait.
     */
    private long delayMillis = 0;

    public GameLoader(GameLoader.GameLoadListener listener, long delayMillis)
    {
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    public GameLoader(GameLoader.GameLoadListener listener)
    {
        this(listener, 0);
    }

    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try
        {
            if (delayMillis > 0)
                Thread.sleep(delayMillis);
        } catch (InterruptedException e)
        {
            // An interrupt during the sleep is only printed, and loading still goes ahead.
            e.printStackTrace();
        }
        loadGames();
    }

    private void loadGames()
    {
        StringBuilder urlString = new StringBuilder(ServerConfig.gamesFeed + "?p=YOUR_PARTNER_ID");

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try
        {
            URL url = new URL(urlString.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Only the first line of the response is read, so the whole JSON document must arrive
            // on one line.
            String line = reader.readLine();

            JSONObject rootJson = new JSONObject(line);
            // Expects {"channel": {"games": [...]}} with title, type, link and thumb strings on
            // each game; a missing key throws JSONException and ends the loop.
            JSONArray jsonArr = rootJson.getJSONObject("channel").getJSONArray("games");
            for (int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject gameJson = jsonArr.getJSONObject(i);
                String gameTitle = gameJson.getString("title");
                String gameCategory = gameJson.getString("type");
                String gameLink = gameJson.getString("link");
                String gameThumbnail = gameJson.getString("thumb");

                GameItem gameItem = new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false);
                // Games parsed before a failure stay in the lists, since the catches below undo
                // nothing.
                GameCategories.allGames.add(gameItem);
                // The feed position i decides whether the game also joins newGames.
                addToCategories(gameCategory, gameTitle, gameLink, gameThumbnail, i);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NullPointerException | SecurityException e)
        {
            // Each listed failure is printed or reported and then swallowed, so the code below
            // still runs.
            CrashReporter.reportAndLog(e);
        } catch (OutOfMemoryError e)
        {
            CrashReporter.reportError(e);
        } finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (inputStream != null)
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        // Called once per load whether or not the feed parsed, and before onlineGames is restored,
        // so a listener reading onlineGames at this point sees the previous list.
        listener.onLoaded();

        // Get OnlineGames from JSON
        try
        {
            Context context = AppContext.getInstance().getContext();

            Gson gson = new Gson();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonArrayList = sharedPreferences.getString(context.getString(R.string.JSonOnLineGames), null);
            Type type = new TypeToken<ArrayList<GameItem>>()
            {
            }.getType();
            // Assigns a new list rather than filling the old one, so references to the previous
            // onlineGames keep its old contents. With no saved value the current list stays;
            // fromJson returns null for the JSON literal null, which leaves onlineGames null.
            if (jsonArrayList != null)
                GameCategories.onlineGames = gson.fromJson(jsonArrayList, type);
        } catch (NullPointerException e)
        {
            Logger.debug("" + e);
        }

    }

    /**
     * Each list a game joins gets its own GameItem. The type is tested against every keyword as a
     * lower-cased substring, so a game can land in several lists: "Action Arcade" joins both
     * arcadeGames and actionGames, and "Sports" matches "sport".
     */
    private void addToCategories(String gameCategory, String gameTitle, String gameLink, String gameThumbnail, int index)
    {
        boolean unknownGenre = true;

        // First 16 games are newly added
        if (index < 16)
        {
            GameItem gameItem = new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false);
            GameCategories.newGames.add(gameItem);
            unknownGenre = false;
        }

        // Add item to each corresponding games category
        if (gameCategory.toLowerCase().contains("arcade"))
        {
            GameCategories.arcadeGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("action"))
        {
            GameCategories.actionGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("puzzle"))
        {
            GameCategories.puzzleGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("skill"))
        {
            GameCategories.skillGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("word"))
        {
            GameCategories.wordGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("sport"))
        {
            GameCategories.sportGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("racing"))
        {
            GameCategories.racingGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("jump"))
        {
            GameCategories.jumpRunGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("girl"))
        {
            GameCategories.girlsGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("classic"))
        {
            GameCategories.classicGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("brain"))
        {
            GameCategories.brainTeaserGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        if (gameCategory.toLowerCase().contains("board"))
        {
            GameCategories.boardGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
            unknownGenre = false;
        }

        // Add other games to otherGames if not categorized
        if (unknownGenre)
            GameCategories.otherGames.add(new GameItem(gameTitle, gameCategory, gameLink, gameThumbnail, pendingItems, false));
    }

    /**
     * Queries the Parse class TopGames in the background and appends one GameItem per returned
     * object, using label, link and thumb as title, URL and image, with a null category and a null
     * pending list. It does not clear topGames first, and on error it only logs the message,
     * leaving the list as it was.
     */
    public static void loadTopGames()
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("TopGames");
        query.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> topGameObject, ParseException e)
            {
                if (e == null)
                {
                    for (int i = 0; i < topGameObject.size(); i++)
                    {
                        String title = topGameObject.get(i).getString("label");
                        String url = topGameObject.get(i).getString("link");
                        String imageUrl = topGameObject.get(i).getString("thumb");
                        GameCategories.topGames.add(new GameItem(title, null, url, imageUrl, null, false));
                    }
                } else
                    Log.d("score", "Error: " + e.getMessage());
            }
        });
    }

    /**
     * Signals the end of the feed pass in loadGames; onLoaded runs on whichever thread executes
     * run().
     */
    public interface GameLoadListener
    {
        void onLoaded();
    }
}
