/*
 * Tests WeatherManager through the home screen's CustomWeatherView and through direct start calls,
 * with a simulated network location fix set up in setUp. Results land in the static
 * WeatherManager.lastWeather and temperatureText. The fetch time is stored under key_saved_time,
 * and a restart compares it with key_update_interval to choose between replaying the saved weather
 * and fetching again. The waits use real sleeps as well as looper idling, through
 * WeatherActivityTest.waitFor or an explicit loop.
 */
package com.ixtelix.ui.widgets;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.R;
import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.receivers.PackageChangesReceiverTest;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.WeatherActivityTest;
import com.ixtelix.ui.widgets.weather.CustomWeatherView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home "Weather" cell, fed by WeatherManager from the feed server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WeatherManagerTest {

    private Application app;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The permission and the enabled network provider are set before simulateLocation, so a
        // fix is available to the manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(20);
        // The fix is stamped with the current time, so it counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    private static CustomWeatherView weatherCell(View v) {
        if (v instanceof CustomWeatherView) return (CustomWeatherView) v;
        // The loop condition checks instanceof each time, so a view that is not a group is skipped
        // without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CustomWeatherView found = weatherCell(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void homeCellShowsTheWeatherAndRefreshesOnItsInterval() throws Exception {
        ActivityController<MainActivity> home = PackageChangesReceiverTest.startHome();
        WeatherActivityTest.waitFor(() -> WeatherManager.lastWeather != null);
        assertEquals("London", WeatherManager.lastWeather.city.getName());
        // The shown text is the first temperature rounded, with " C°" added, so 14.6 becomes "15
        // C°".
        String shown = Math.round(WeatherManager.lastWeather.temperatures.get(0).getTemp()) + " C\u00B0";
        assertEquals(shown, WeatherManager.temperatureText);
        // Three seconds of looper time let the posted update reach the cell on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CustomWeatherView cell = weatherCell(home.get().getWindow().getDecorView());
        assertNotNull("home shows the weather cell", cell);
        // The cell keeps its text and icon in private fields, which are read by reflection.
        assertEquals(shown, ReflectionHelpers.getField(cell, "text"));
        assertNotNull("the condition icon", ReflectionHelpers.getField(cell, "icon"));

        // Coming back to home within the interval replays the saved weather ...
        PreferenceStore.setPreference(R.string.key_update_interval, 60);
        // With a 60 minute interval, a save 5 minutes old is still within it.
        long recent = System.currentTimeMillis() - 5 * 60000L;
        PreferenceStore.setPreference(R.string.key_saved_time, recent);
        home.pause().stop().restart().resume();
        // The condition never holds, so nothing cuts the wait short; an unchanged saved time
        // afterwards shows no fetch took place.
        WeatherActivityTest.waitFor(() -> false);
        assertEquals(recent, PreferenceStore.getLongPreference(R.string.key_saved_time, 0));
        // ... and once it has passed fetches again.
        long old = System.currentTimeMillis() - 61 * 60000L;
        PreferenceStore.setPreference(R.string.key_saved_time, old);
        home.pause().stop().restart().resume();
        WeatherActivityTest.waitFor(() -> PreferenceStore.getLongPreference(R.string.key_saved_time, 0) != old);
        assertNotEquals(old, PreferenceStore.getLongPreference(R.string.key_saved_time, 0));
    }

    @Test
    public void aFailedParseDoesNotStopLaterRefreshes() throws Exception {
        String api = ServerConfig.weatherApi;
        ServerConfig.weatherApi = "http://127.0.0.1:8089/games/"; // answers an HTML page
        new WeatherManager().start(false);
        // Forty rounds of a 50 ms sleep and 50 ms of looper time give the failing fetch about two
        // seconds to finish.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(WeatherManager.lastWeather);
        // The original address is put back before the second start, which must then load London
        // despite the failed parse before it.
        ServerConfig.weatherApi = api;
        new WeatherManager().start(false);
        WeatherActivityTest.waitFor(() -> WeatherManager.lastWeather != null);
        assertEquals("London", WeatherManager.lastWeather.city.getName());
    }
}
