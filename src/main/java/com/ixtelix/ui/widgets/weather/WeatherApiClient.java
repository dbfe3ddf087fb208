/*
 * HTTP client for a weather API. Each public call builds a query string; get appends metric units
 * and the appid, sends a GET to ServerConfig.weatherApi and returns the whole body as a string.
 * Any failure, including a status other than 200, ends in null, so callers must check for it.
 */
package com.ixtelix.ui.widgets.weather;

import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.app.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls to the weather API in OpenWeatherMap's format (metric units); run them off the
 * UI thread. Each returns the response body, or null on failure.
 */
public class WeatherApiClient {

    private static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    /** 5-day / 3-hour forecast for a city name such as "London, GB". */
    public String fetchByCity(String city) {
        try {
            // The city is form-encoded: "London, GB" becomes "London%2C+GB".
            return get("forecast?q=" + URLEncoder.encode(city, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** 5-day / 3-hour forecast for a position. */
    public String fetchByCoordinates(String lat, String lon) {
        return get("forecast?lat=" + lat + "&lon=" + lon);
    }

    /** Cities whose names start like the text; the caller encodes the text. */
    public String searchCities(String text) {
        return get("find?type=like&q=" + text);
    }

    private String get(String query) {
        HttpURLConnection connection = null;
        try {
            // The query must already hold a parameter, because the suffix starts with &.
            URL url = new URL(ServerConfig.weatherApi + query + "&units=metric&appid=" + API_KEY);
            Logger.debug("weather request: " + url);
            connection = (HttpURLConnection) url.openConnection();
            // Ten seconds each for connecting and for reading, so a stalled server ends in null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.debug("weather response: " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads to the end of the stream in 4 KB chunks, then decodes all the bytes as UTF-8.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.debug("weather request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
