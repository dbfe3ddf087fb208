package com.ixtelix.helpers.app;

/**
 * Addresses of the servers the app reads. Each default is the address the code names. A run or a
 * test points them at the stand-in servers of stubs/start-servers.sh with the system property
 * ixtelix.localServers=true, or by calling useLocalServers() before the app starts. A single
 * address can be given with its own system property (ixtelix.parseServer, ixtelix.newsFeed,
 * ixtelix.gamesFeed, ixtelix.weatherApi).
 */
public class ServerConfig {

    public static String parseServer = System.getProperty("ixtelix.parseServer", "https://parseapi.back4app.com/");
    // The news query (?output=rss&topic=...) is appended by NewsFragment.
    public static String newsFeed = System.getProperty("ixtelix.newsFeed", "https://news.google.com/news");
    // The partner query (?p=...) is appended by GameLoader.
    public static String gamesFeed = System.getProperty("ixtelix.gamesFeed", "https://m.softgames.de/categories/latest-games.json/");
    // OpenWeatherMap's API root; the weather client appends forecast?... or find?...
    public static String weatherApi = System.getProperty("ixtelix.weatherApi", "https://api.openweathermap.org/data/2.5/");

    static {
        if (Boolean.getBoolean("ixtelix.localServers"))
            useLocalServers();
    }

    /**
     * Points every address at the stand-ins on this machine: parse-server on port 1337 and the
     * feed server on port 8089.
     */
    public static void useLocalServers() {
        parseServer = "http://127.0.0.1:1337/parse/";
        newsFeed = "http://127.0.0.1:8089/news";
        gamesFeed = "http://127.0.0.1:8089/categories/latest-games.json/";
        weatherApi = "http://127.0.0.1:8089/data/2.5/";
    }
}
