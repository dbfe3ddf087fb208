/*
 * Runnable that fetches weather text by city or by coordinates, parses it, and passes the result
 * to a WeatherCallback. A non-null city takes precedence, and the coordinates are used only when
 * city is null. Both outcomes pass false as the callback's second argument.
 */
package com.ixtelix.location;

import android.os.Process;

import com.ixtelix.helpers.app.logging.Logger;

import org.json.JSONException;

public class WeatherFetcher implements Runnable {

    private double latitude;
    private double longitude;
    private String city;
    private com.ixtelix.ui.widgets.weather.model.WeatherCallback callback;

    public WeatherFetcher(double latitude, double longitude, String city,
                          com.ixtelix.ui.widgets.weather.model.WeatherCallback callback) {
        Logger.debug("GetWeather, city: " + city + "  lat: " + latitude + "  long: " + longitude);

        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread calls run, so it belongs on a worker thread
        // rather than the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        String rawStringData;
        if (city != null) {
            rawStringData = new com.ixtelix.ui.widgets.weather.WeatherApiClient().fetchByCity(city);
        } else {
            rawStringData = new com.ixtelix.ui.widgets.weather.WeatherApiClient().fetchByCoordinates(String.valueOf(latitude), String.valueOf(longitude));
        }
        Logger.debug("DATA: " + rawStringData);
        // On a JSONException the callback gets null, so the caller's in-flight flag is cleared.
        try {
            // Only JSONException is caught; any other exception from fetching or parsing escapes
            // run without calling the callback.
            callback.onWeatherDataRetrieved(com.ixtelix.ui.widgets.weather.WeatherParser.parse(rawStringData), false);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onWeatherDataRetrieved(null, false);
        }
    }
}
