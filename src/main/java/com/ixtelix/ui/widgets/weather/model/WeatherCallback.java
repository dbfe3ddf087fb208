/*
 * Receives the outcome of a weather fetch, either fresh or replayed from a saved copy.
 */
package com.ixtelix.ui.widgets.weather.model;

public interface WeatherCallback {

    /**
     * data is null when the fetch or the parse failed; fromCache is true for a replayed saved copy.
     */
    void onWeatherDataRetrieved(WeatherData data, boolean fromCache);
}
