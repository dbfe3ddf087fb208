/*
 * Keeps a temperature label and weather icon in static fields, filled either from a cached JSON
 * report in preferences or from a new fetch on a background thread. start runs loadOrRefresh,
 * which fetches only when the cache is stale, while refresh fetches without checking it. A fetch
 * needs a network connection and picks its target in this order: a city saved in settings, the
 * device location, the last saved coordinates, then the saved city name. Reports come in through
 * onWeatherDataRetrieved, which formats the label in the chosen unit, posts a SettingsChangedEvent
 * and saves fetched data. The static refreshing flag stops loadOrRefresh from starting a second
 * fetch while one is pending.
 */
package com.ixtelix.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.ixtelix.R;
import com.ixtelix.events.NoNetworkEvent;
import com.ixtelix.events.SettingsChangedEvent;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.location.LocationFinder;
import com.ixtelix.location.WeatherFetcher;
import com.ixtelix.ui.widgets.weather.model.WeatherCallback;
import com.ixtelix.ui.widgets.weather.model.WeatherData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public class WeatherManager implements WeatherCallback {
	
	private Context context;
	private WeatherData weatherData;
	private boolean fromCache;
	/**
	 * Holds "?" until the first report is handled, and loadOrRefresh treats "?" as a reason to
	 * fetch.
	 */
	public static String temperatureText = "?";
	/**
	 * Holds the last report passed to onWeatherDataRetrieved, including null.
	 */
	public static WeatherData lastWeather;
	/**
	 * Holds the drawable id of the small icon, which start resets to clear-sky day.
	 */
	public static int weatherIcon;
	/**
	 * When true, a missing network posts a NoNetworkEvent.
	 */
	private boolean notifyFailures;
	/**
	 * Shared by all instances; it is set before a fetch in loadOrRefresh and cleared on no
	 * network, denied permission, null location or arriving data.
	 */
	private static boolean refreshing;
	
	public WeatherManager() {
		this.context = AppContext.getInstance().getContext();
	}
	
	public void start(boolean notifyFailures) {
		// The icon is reset before loading, so it stays at the default unless a report replaces
		// it.
		WeatherManager.weatherIcon = R.drawable.weather_clear_sky_day_s;
		this.notifyFailures = notifyFailures;
		this.loadOrRefresh();
	}

	/**
	 * Fetches when no label exists yet, no save time is stored, or the save is at least the
	 * refresh interval old (60 minutes by default); otherwise it replays the saved JSON. Example:
	 * a save 90 minutes old with interval 60 gives 90 >= 60, so a fetch.
	 */
	private void loadOrRefresh() {
		long savedTime = PreferenceStore.getLongPreference(R.string.key_saved_time, -1L);
		int refreshIntervalInMinutes = PreferenceStore.getIntPreference(R.string.key_update_interval, 60);
		
		Logger.log("savedTime: " + savedTime, "refreshIntervalInMinutes: " + refreshIntervalInMinutes);
		if (temperatureText.equals("?") || savedTime <= 0 || 
				TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - savedTime) >= refreshIntervalInMinutes) {
			Logger.debug("Refresh. Get weather data from server");
			// While a fetch is pending, this call does nothing, not even a cached load.
			if (!refreshing){
				refreshing = true;
				this.fetchWeather();
			}
		} else {
			Logger.debug("Do not refresh and get saved weather data");
			// The default "null" and an empty string both mean nothing was saved; then nothing is
			// delivered and the label stays.
			String savedWeather = PreferenceStore.getStringPreference(R.string.key_saved_weather, "null");
			Type type = new TypeToken<WeatherData>() {}.getType();
			if (!savedWeather.isEmpty() && !savedWeather.equalsIgnoreCase("null")) {
				// Passing fromCache as true keeps onWeatherDataRetrieved from re-saving the data
				// and resetting the save time.
				this.onWeatherDataRetrieved(new Gson().fromJson(savedWeather, type), true);
			}
		}
	}
	
	/**
	 * Fetches regardless of cache age and of the refreshing flag.
	 */
	public void refresh(boolean notifyFailures) {
		Logger.debug("refreshNow");
		this.notifyFailures = notifyFailures;
		this.fetchWeather();
	}
	
	private void fetchWeather() {

		// Without a network, the flag is cleared so a later call can try again.
		if (!LauncherUtils.isNetworkConnected(context)) {
			refreshing = false;
			if (notifyFailures) {
				EventBus.getDefault().post(new NoNetworkEvent(1));
			}
			return;
		}
		// A city chosen in the settings wins over the device location.
		String savedCity = PreferenceStore.getStringPreference(R.string.key_saved_city, "");
		if (!savedCity.isEmpty()) {
			new Thread(new WeatherFetcher(0, 0, savedCity, this)).start();
			return;
		}
		LocationFinder locationFinder = new LocationFinder();
		
		// The anonymous callback uses WeatherManager.this so results reach this instance.
		locationFinder.requestLocation(10, new LocationFinder.LocationCallback() {
			@Override
			public void onLocationFound(Location location) {
				if (location != null) {
					
					new Thread(new WeatherFetcher(location.getLatitude(),
							location.getLongitude(),
							null,
							WeatherManager.this)).start();

				} else {
					// These coordinates were stored as raw double bits by onWeatherDataRetrieved;
					// both being zero means none were saved.
					double latitude = getSavedDouble(R.string.key_saved_lat, 0);
					double longitude = getSavedDouble(R.string.key_saved_long, 0);
					// Saved coordinates are used when any were saved; otherwise the saved city name
					// is tried.
					if (latitude != 0 || longitude != 0) {
						new Thread(new WeatherFetcher(latitude,
								longitude,
								null,
								WeatherManager.this)).start();
					} else {
						// fallback to city name
						String cityName = PreferenceStore.getStringPreference(R.string.key_saved_city, null);
						if (cityName != null && !cityName.equals("")) {
							new Thread(new WeatherFetcher(0, 0, cityName, WeatherManager.this)).start();
						}
					}
					// The flag is cleared in this branch whether or not a fetch was started.
					refreshing = false;
					Logger.debug("Location is null");
				}
			}

			@Override
			public void onPermissionDenied() {
				refreshing = false;
				// Stamping the save time makes loadOrRefresh serve the cache until the interval
				// passes, unless no label exists yet.
				PreferenceStore.setPreference(R.string.key_saved_time, Long.valueOf(System.currentTimeMillis()));
			}
		});
	}
	

	@Override
	public void onWeatherDataRetrieved(WeatherData data, boolean fromCache) {
		this.weatherData = data;
		this.fromCache = fromCache;
		Logger.debug("onWeatherDataRetrieved");
		
		
		// The flag is cleared first, so even a null report lets the next loadOrRefresh fetch
		// again.
		refreshing = false;
		
		lastWeather = data;
		
		// A null or empty report is only logged, leaving the label, icon and cache unchanged,
		// although lastWeather has already been overwritten.
		if (lastWeather ==null || data.temperatures.size() == 0){
			Logger.debug("weatherData null");
		}else{

			// Only the first temperature and condition entries are used.
			float tempInC = data.temperatures.get(0).getTemp();
			// Example: 20 C gives 20 * 9/5 + 32 = 68 F, computed in float because tempInC is a
			// float.
			float tempInF = tempInC * 9/5 + 32;
			String tempInCDegrees = " C\u00B0";
			String tempInFDegrees =" F\u00B0";
			Context context = AppContext.getInstance().getContext();
			// The unit defaults to the resource c, and only a case-insensitive match with the
			// resource f selects Fahrenheit.
			String unit = PreferenceStore.getStringPreference(R.string.key_temp_unit,
							context.getString(R.string.c)
			);
			String temperatureLabel;
			if (unit.equalsIgnoreCase(context.getString(R.string.f))){
				// Math.round gives whole degrees, so 67.6 becomes "68 F°".
				temperatureLabel = (String.valueOf(Math.round(tempInF)) + tempInFDegrees);
			} else {
				temperatureLabel = (String.valueOf(Math.round(tempInC)) + tempInCDegrees);
			}
			WeatherManager.weatherIcon = smallIconForCode(data.conditions.get(0).getCode());

			WeatherManager.temperatureText = temperatureLabel;
			// Posted after both statics are set, so subscribers read the new values.
			EventBus.getDefault().post(new SettingsChangedEvent());
			// Only fetched data is saved; the save time set here drives the freshness check in
			// loadOrRefresh.
			if (!fromCache) {
				Gson gson = new GsonBuilder().create();
				String json = gson.toJson(data);
				PreferenceStore.setPreference(R.string.key_saved_weather, json);
				PreferenceStore.setPreference(R.string.key_saved_time, Long.valueOf(System.currentTimeMillis()));
				// The report's coordinates back the saved-location fallback in fetchWeather.
				putSavedDouble(R.string.key_saved_lat, data.city.getLatitude());
				putSavedDouble(R.string.key_saved_long, data.city.getLongitude());
			}
		}
	}
	
	/**
	 * Maps a two-digit code with a d or n suffix to a small drawable; day and night share icons
	 * except for clear, few clouds and rain, and unknown codes get clear-sky day. A null id
	 * throws, because a String switch calls hashCode.
	 */
	private static int smallIconForCode(String id){
		int iconId = R.drawable.weather_clear_sky_day_s;
		switch(id) {
			case "01d":
				iconId = R.drawable.weather_clear_sky_day_s;
				break;
			case "02d":
				iconId = R.drawable.weather_clear_few_clouds_day_s;
				break;
			case "03d":
				iconId = R.drawable.weather_scattered_clouds_s;
				break;
			case "04d":
				iconId = R.drawable.weather_broken_clouds_s;
				break;
			case "09d":
				iconId = R.drawable.weather_shower_rain_s;
				break;
			case "10d":
				iconId = R.drawable.weather_rain_day_s;
				break;
			case "11d":
				iconId = R.drawable.weather_thunderstorm_s;
				break;
			case "13d":
				iconId = R.drawable.weather_snow_s;
				break;
			case "01n":
				iconId = R.drawable.weather_clear_sky_night_s;
				break;
			case "02n":
				iconId = R.drawable.weather_clear_few_clouds_night_s;
				break;
			case "03n":
				iconId = R.drawable.weather_scattered_clouds_s;
				break;
			case "04n":
				iconId = R.drawable.weather_broken_clouds_s;
				break;
			case "09n":
				iconId = R.drawable.weather_shower_rain_s;
				break;
			case "10n":
				iconId = R.drawable.weather_rain_night_s;
				break;
			case "11n":
				iconId = R.drawable.weather_thunderstorm_s;
				break;
			case "13n":
				iconId = R.drawable.weather_snow_s;
				break;
			case "50n":
				iconId = R.drawable.weather_mist_s;
				break;
			case "50d":
				iconId = R.drawable.weather_mist_s;
				break;
			default:
				break;
		}
		return iconId;
	}
	/**
	 * Uses the same mapping as smallIconForCode but returns the full-size drawables.
	 */
	public static int iconForCode(String id) {
		//clear sky, few clouds,scattered clouds, broken clouds, shower rain, rain, thunderstorm, snow, mist
		int iconId = R.drawable.weather_clear_sky_day;
		switch(id) {
			case "01d":
				iconId = R.drawable.weather_clear_sky_day;
				break;
			case "02d":
				iconId = R.drawable.weather_clear_few_clouds_day;
				break;
			case "03d":
				iconId = R.drawable.weather_scattered_clouds;
				break;
			case "04d":
				iconId = R.drawable.weather_broken_clouds;
				break;
			case "09d":
				iconId = R.drawable.weather_shower_rain;
				break;
			case "10d":
				iconId = R.drawable.weather_rain_day;
				break;
			case "11d":
				iconId = R.drawable.weather_thunderstorm;
				break;
			case "13d":
				iconId = R.drawable.weather_snow;
				break;
			case "01n":
				iconId = R.drawable.weather_clear_sky_night;
				break;
			case "02n":
				iconId = R.drawable.weather_clear_few_clouds_night;
				break;
			case "03n":
				iconId = R.drawable.weather_scattered_clouds;
				break;
			case "04n":
				iconId = R.drawable.weather_broken_clouds;
				break;
			case "09n":
				iconId = R.drawable.weather_shower_rain;
				break;
			case "10n":
				iconId = R.drawable.weather_rain_night;
				break;
			case "11n":
				iconId = R.drawable.weather_thunderstorm;
				break;
			case "13n":
				iconId = R.drawable.weather_snow;
				break;
			case "50n":
				iconId = R.drawable.weather_mist;
				break;
			case "50d":
				iconId = R.drawable.weather_mist;
				break;
			default:
				break;
		}
		return iconId;
	}

	
	/**
	 * Groups codes into four drawables: clear or few clouds by day give sunglasses, other clouds,
	 * clear nights and mist give a hat, rain and thunder give an umbrella, and snow gives a wool
	 * hat. Unknown codes fall back to sunglasses, and a null id throws.
	 */
	public static Integer clothingIconForCode(String id) {
		Integer clothingIcon;
		switch(id) {
			case "01d":
			case "02d":
				clothingIcon = R.drawable.clothing_sunglass;
				break;
			case "03d":
			case "04d":
			case "01n":
			case "02n":
			case "03n":
			case "04n":
			case "50n":
			case "50d":
				clothingIcon = R.drawable.clothing_hat;
				break;
			case "09d":
			case "10d":
			case "11d":
			case "09n":
			case "10n":
			case "11n":
				clothingIcon = R.drawable.clothing_umbrella;
				break;
			case "13d":
			case "13n":
				clothingIcon = R.drawable.clothing_wool_hats;
				break;
			default:
				clothingIcon = R.drawable.clothing_sunglass;
				break;
		}
		return clothingIcon;
	}
	
	/**
	 * Preserves a double in preferences as its raw long bits.
	 */
	private static void putSavedDouble(int key, double value) {
		Context context = AppContext.getInstance().getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// SharedPreferences has no double type, so the bits are stored as a long, which
		// getSavedDouble turns back into the same value.
		prefs.edit().putLong(
				context.getString(key),
				Double.doubleToRawLongBits(value))
				.apply();
	}
	
	/**
	 * When the key is missing, the default's bits are read back, so the default is returned
	 * unchanged.
	 */
	private static double getSavedDouble(int key, double defaultValue) {
		Context context = AppContext.getInstance().getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Double.longBitsToDouble(prefs.getLong(
				context.getString(key), 
				Double.doubleToLongBits(defaultValue)));
	}
}
