/*
 * Turns a JSON forecast string into a WeatherData. An optional "city" object fills a CityInfo, and
 * each entry of the required "list" array adds one forecast and one temperature, plus a wind and a
 * clouds entry when those keys are present and non-null. The private helpers each read one
 * required key and throw JSONException when it is missing or of the wrong type, so any absent
 * required field aborts the whole parse. A null input returns null instead of throwing.
 */
package com.ixtelix.ui.widgets.weather;

import android.util.Log;

import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.ui.widgets.weather.model.CityInfo;
import com.ixtelix.ui.widgets.weather.model.WeatherData;
import com.ixtelix.ui.widgets.weather.model.WeatherData.Clouds;
import com.ixtelix.ui.widgets.weather.model.WeatherData.ForecastItem;
import com.ixtelix.ui.widgets.weather.model.WeatherData.Temperature;
import com.ixtelix.ui.widgets.weather.model.WeatherData.Wind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {

	public static WeatherData parse(String dataToParse) throws JSONException {
		JSONObject jsonObject;
		JSONArray jsonArray;
		JSONObject jsonSubObject;

		WeatherData result = new WeatherData();

		if (dataToParse == null) {
			Logger.debug("Data ias null");
			result = null;
		} else {
			jsonObject = new JSONObject(dataToParse);
			Log.d("api", jsonObject.toString());
			// A CityInfo is always attached; it is left unfilled when the JSON has no "city" key.
			CityInfo city = new CityInfo();

			if (jsonObject.has("city")) {
				jsonSubObject = getObject("city", jsonObject);
				JSONObject coordinates = getObject("coord", jsonSubObject);

				city.setLatitude(getFloat("lat", coordinates));
				city.setLongitude(getFloat("lon", coordinates));
				city.setCountry(getString("country", jsonSubObject));
				city.setName(getString("name", jsonSubObject));
				Logger.debug("Location: " + city.getLocation());
			}
			
			result.city = city;

			// "list" is required: without it, getJSONArray throws and no result is returned.
			jsonArray = jsonObject.getJSONArray("list");

			Logger.debug("List length: " + jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject item = jsonArray.getJSONObject(i);
				Log.d("jsonitem", item.toString());

				// dt_txt is stored as given, without parsing.
				final String forecastDate = getString("dt_txt", item);

				final JSONArray weatherArray = item.getJSONArray("weather");
				final ForecastItem forecast = result.createForecast();

				// Only the first element of "weather" is read, and an empty array throws.
				final JSONObject weather = weatherArray.getJSONObject(0);
				forecast.setDateTime(forecastDate);
				forecast.setId(getInt("id", weather));
				forecast.setDescription(getString("description", weather));
				forecast.setMain(getString("main", weather));
				forecast.setCode(getString("icon", weather));

				jsonSubObject = getObject("main", item);
				forecast.setHumidity(getInt("humidity", jsonSubObject));
				forecast.setPressure(getInt("pressure", jsonSubObject));

				// conditions and temperatures get one entry per item and stay index-aligned. winds
				// and clouds are added only when present, so their indexes may not match.
				forecast.setRain((int) Math.round(item.optDouble("pop", 0) * 100));
				// The rain value is the "pop" fraction as a rounded percentage, or 0 when absent:
				// 0.374 becomes 37.
				result.conditions.add(forecast);

				final Temperature forecastTemperature = result.createTemperature();
				// Min, max and current temperature come from the same "main" object as humidity
				// and pressure.
				forecastTemperature.setMax(getFloat("temp_max", jsonSubObject));
				forecastTemperature.setMin(getFloat("temp_min", jsonSubObject));
				forecastTemperature.setTemp(getFloat("temp", jsonSubObject));

				result.temperatures.add(forecastTemperature);

				if (item.has("wind") && !item.isNull("wind")) {
					jsonSubObject = getObject("wind", item);
					final Wind forecastWind = result.createWind();
					forecastWind.setSpeed(getFloat("speed", jsonSubObject));
					forecastWind.setDegrees(getFloat("deg", jsonSubObject));

					result.winds.add(forecastWind);
				}
				if (item.has("clouds") && !item.isNull("clouds")) {
					jsonSubObject = getObject("clouds", item);
					final Clouds clouds = result.createClouds();
					// A missing or non-numeric "all" is ignored, and the Clouds entry is still
					// added without coverage.
					try {
						clouds.setCoverage(getInt("all", jsonSubObject));
					} catch (final Exception e) {
					}
					result.clouds.add(clouds);
				}
			}
		}
		
		return result;
	}

	private static JSONObject getObject(String key, JSONObject jObj)
			throws JSONException {
		return jObj.getJSONObject(key);
	}

	private static String getString(String key, JSONObject jObj)
			throws JSONException {
		return jObj.getString(key);
	}

	private static float getFloat(String key, JSONObject jObj)
			throws JSONException {
		// JSON numbers are read as double and narrowed to float.
		return (float) jObj.getDouble(key);
	}

	private static int getInt(String key, JSONObject jObj)
			throws JSONException {
		return jObj.getInt(key);
	}
}
