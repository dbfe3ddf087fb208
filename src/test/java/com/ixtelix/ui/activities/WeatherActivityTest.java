/*
 * Robolectric tests that drive WeatherActivity with a paused main looper, granted location
 * permission and simulated network fixes, then assert on the views once weather has arrived. Every
 * fetch fills the static WeatherManager.lastWeather, so tests wait for it to turn non-null rather
 * than sleeping a fixed time. setUp clears it, and each test that fetches again clears it first,
 * so city() never reads an earlier answer. The tab and click helpers idle the looper after acting,
 * so work the UI posts has run before the next assertion.
 */
package com.ixtelix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.fragments.WeatherFragment;
import com.ixtelix.ui.widgets.WeatherManager;
import com.ixtelix.ui.widgets.weather.model.WeatherData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather screen as a user opens it from the home "Weather" cell; weather comes from the feed server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WeatherActivityTest {

    private Application app;
    private WeatherActivity activity;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // lastWeather is static and outlives a test in the same JVM; null is the state city()
        // waits to see replaced.
        WeatherManager.lastWeather = null;
        WeatherManager.temperatureText = "?";
    }

    /** Lets the main looper and the app's threads run until done() holds (at most ~15 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so a condition that already holds costs only
        // the final idle. Each round advances the looper clock 50 ms and sleeps 20 ms of real time
        // so the app's background threads can post results: 300 rounds give the 15 s of looper
        // time.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs UI work posted just after the condition became true, such as views bound from the
        // new weather.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void deviceAt(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A latitude of 0 means no fix: the provider stays enabled but never reports, which the
        // saved-coordinates test relies on. This helper therefore cannot simulate a fix on the
        // equator.
        if (lat == 0) return;
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Opens the screen as the home cell does, with the location permission already held. */
    private void open() throws Exception {
        // Granting before the build keeps the activity from starting PermissionsActivity, which
        // the first test shows it does when the permission is missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(WeatherActivity.class, new Intent(app, WeatherActivity.class)).setup().get();
    }

    private String city() throws Exception {
        // If 15 s of looper time pass without weather, the assertNotNull below fails with a
        // message instead of a null dereference.
        waitFor(() -> WeatherManager.lastWeather != null);
        WeatherData data = WeatherManager.lastWeather;
        assertNotNull("no weather arrived", data);
        // The extra idle lets the screen bind the data to its views before callers read them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return data.city.getName();
    }

    private String text(int id) {
        // Assumes the id names a TextView in the activity's current hierarchy; any other view
        // fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tab(int index) {
        // Passing false skips the scroll animation, and the 200 ms idle lets that page's fragment
        // build or refresh its views.
        activity.viewPager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** First day's highest maximum, as the 5-day row groups the forecast. */
    private static float firstDayMax(WeatherData data) {
        // Takes the part of the first entry's date-time before the first space, which marks the
        // first day.
        String day = data.conditions.get(0).getDateTime().split(" ")[0];
        // Starts below any real temperature, so the first entry's maximum always replaces it.
        float max = -2000;
        // Stops at the first entry of another day, so the conditions must be in time order, and
        // temperatures must line up with conditions by index. Example: maxima 10.2, 12.7 and 11.0
        // on the first day give 12.7, which the row shows as "13C".
        for (int i = 0; i < data.conditions.size() && data.conditions.get(i).getDateTime().startsWith(day); i++) {
            max = Math.max(max, data.temperatures.get(i).getMax());
        }
        return max;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void asksLocationPermissionThenShowsTheWeatherWhereTheDeviceIs() throws Exception {
        deviceAt(40.71, -74.0);
        // Built without the permission, so the screen must ask for it through PermissionsActivity
        // and pass the permission name as an extra.
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.getStringArrayExtra("com.ixtelix.EXTRA_PERMISSIONS")[0]);

        // The permission is granted before the result is delivered, so the screen finds it held
        // when it resumes its fetch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("New York", city());

        WeatherData data = WeatherManager.lastWeather;
        assertEquals("New York,\nUS.", text(R.id.locationTextView));
        // The large figure is the first temperature rounded half up, for example 21.6 as "22", in
        // Celsius by default.
        assertEquals(String.valueOf(Math.round(data.temperatures.get(0).getTemp())), text(R.id.temperatureTextView));
        assertEquals("C", text(R.id.degresTextView));
        // The clothing image must be the drawable resource WeatherManager maps the first condition
        // code to.
        assertEquals(WeatherManager.clothingIconForCode(data.conditions.get(0).getCode()).intValue(),
                shadowOf(((ImageView) activity.findViewById(R.id.clothing)).getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.descriptionTextView).length() > 2);
        // Expects a whole number of m/s, a line break, then one to three compass letters, for
        // example "5 m/s\nNNE".
        assertTrue(text(R.id.windTextView), text(R.id.windTextView).matches("\\d+ m/s\n[NESW]{1,3}"));
        assertEquals(data.conditions.get(0).getRain() + "%", text(R.id.rainTextView));
        assertEquals(data.clouds.get(0).getCoverage() + "%", text(R.id.cloudsTextView));
        // The hourly strip holds nine items.
        assertEquals(9, ((ViewGroup) activity.findViewById(R.id.scrollItemsContainer)).getChildCount());
        ViewGroup days = (ViewGroup) activity.findViewById(R.id.graph_items);
        // The third child of the first day column holds that day's rounded maximum followed by the
        // unit.
        assertEquals(Math.round(firstDayMax(data)) + "C", ((TextView) ((ViewGroup) days.getChildAt(0)).getChildAt(2)).getText().toString());
        assertTrue(((TextView) ((ViewGroup) activity.findViewById(R.id.graph_items_mins)).getChildAt(4)).getText().toString().endsWith("C"));
        View graph = activity.findViewById(R.id.graphView);
        // The bitmap matches the laid-out graph; the NATIVE graphics mode on this test makes
        // draw() write real pixels.
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        int white = 0;
        // Scans every other column and counts exactly white pixels; more than 50 means lines were
        // drawn.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == Color.WHITE) white++;
        }
        assertTrue("the 5-day graph draws its lines", white > 50);

        // a redraw draws the same lines again, not one more copy of them
        graph.draw(new Canvas(bitmap));
        // lowPath is read by reflection after the second draw. PathMeasure starts on the first
        // contour and nextContour() adds one per further contour, so a count of 1 means the path
        // was rebuilt rather than appended to.
        PathMeasure lows = new PathMeasure((Path) ReflectionHelpers.getField(graph, "lowPath"), false);
        int contours = 1;
        while (lows.nextContour()) contours++;
        assertEquals("contours of the lows after two draws", 1, contours);

        // the weather tab's view built again shows its nine hourly items again
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment weather = null;
        for (Fragment f : fragments.getFragments()) if (f instanceof WeatherFragment) weather = f;
        // Detaching and reattaching destroys and recreates the fragment's view without replacing
        // the fragment, which is the rebuild being checked.
        fragments.beginTransaction().detach(weather).commitNow();
        fragments.beginTransaction().attach(weather).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(9, ((ViewGroup) weather.getView().findViewById(R.id.scrollItemsContainer)).getChildCount());
    }

    @Test
    public void settingsTabSwitchesUnitCyclesIntervalRefreshesAndSearchesCities() throws Exception {
        deviceAt(48.85, 2.35);
        open();
        assertEquals("Paris", city());
        // The Celsius readings are kept before switching units, so the converted values can be
        // checked against them.
        float celsius = WeatherManager.lastWeather.temperatures.get(0).getTemp();
        float dayMax = firstDayMax(WeatherManager.lastWeather);

        tab(1);
        click(R.id.tempUnitLayout);
        assertEquals("F", text(R.id.measureUnitTextView));
        tab(0);
        // For example, 20.4 °C becomes 20.4 × 9 / 5 + 32 = 68.72, shown as "69".
        assertEquals(String.valueOf(Math.round(celsius * 9 / 5 + 32)), text(R.id.temperatureTextView));
        assertEquals("F", text(R.id.degresTextView));
        ViewGroup days = (ViewGroup) activity.findViewById(R.id.graph_items);
        assertEquals(Math.round(dayMax * 9 / 5 + 32) + "F", ((TextView) ((ViewGroup) days.getChildAt(0)).getChildAt(2)).getText().toString());
        assertTrue(text(R.id.windTextView).contains(" m/h"));

        tab(1);
        // Each click moves to the next interval, and after four clicks it is back at 1h; the
        // preference stores the interval in minutes.
        String[] cycle = {"3h", "6h", "1d", "1h"};
        int[] minutes = {180, 360, 1440, 60};
        for (int i = 0; i < 4; i++) {
            click(R.id.updateIntervalLayout);
            assertEquals(cycle[i], text(R.id.interval));
            assertEquals(minutes[i], PreferenceStore.getIntPreference(R.string.key_update_interval, -1));
        }

        // Cleared so that city() waits for the answer this refresh brings, not the earlier one.
        WeatherManager.lastWeather = null;
        click(R.id.refreshLayout);
        assertEquals("refresh fetches again", "Paris", city());

        // The device knows where it is, yet a picked city wins.
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.autoComplete);
        // Two seconds of looper and real time let the search for the first letters return before
        // the next letter is typed.
        search.requestFocus();
        search.setText("Lon");
        // the list filters what the last search returned, so the suggestion shows on the next letter
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        search.setText("Lond");
        // Waits until the list holds exactly that one suggestion, so no stale entries remain.
        waitFor(() -> search.getAdapter().getCount() == 1 && "London, GB".equals(search.getAdapter().getItem(0)));
        assertEquals("London, GB", search.getAdapter().getItem(0));
        WeatherManager.lastWeather = null;
        // The listener is called directly at position 0 with null views, so it works from the text
        // and position alone.
        search.setText("London, GB");
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("London", city());
        // A picked city is saved as a preference and takes precedence over the device fix.
        assertEquals("London, GB", PreferenceStore.getStringPreference(R.string.key_saved_city, null));

        tab(1);
        WeatherManager.lastWeather = null;
        // The current-position button clears the saved city, and the fetch then uses the device
        // location again.
        click(R.id.currentPosition);
        assertEquals("back to where the device is", "Paris", city());
        assertEquals(null, PreferenceStore.getStringPreference(R.string.key_saved_city, null));
    }

    @Test
    public void aCitySearchAnswerFillsTheSuggestionsBeforeAnyFiltering() throws Exception {
        deviceAt(48.85, 2.35);
        open();
        tab(1);
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.autoComplete);
        // the search starts on the text while the list's own filter has not run yet
        search.setText("Par", false);
        waitFor(() -> search.getAdapter().getCount() == 1 && "Paris, FR".equals(search.getAdapter().getItem(0)));
        assertEquals("Paris, FR", search.getAdapter().getItem(0));
    }

    @Test
    public void savedCoordinatesSouthOrWestOfZeroAreUsedWhenNoFixComes() throws Exception {
        Context context = app;
        // The coordinates are stored as raw long bits of doubles, so a negative latitude survives
        // the round trip exactly.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(context.getString(R.string.key_saved_lat), Double.doubleToRawLongBits(-33.87))
                .putLong(context.getString(R.string.key_saved_long), Double.doubleToRawLongBits(151.21)).commit();
        deviceAt(0, 0);
        open();
        // Eleven seconds of looper time pass the screen's 10 s wait for a fix, after which it uses
        // the saved coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Sydney", city());
    }

    @Test
    public void noNetworkShowsTheInternetDialogTheRightWayRound() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the device with no connection when the screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Message and title are each checked in their own dialog view, so swapping the two strings
        // fails the test.
        assertEquals(app.getString(R.string.alert_internet_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.alert_internet_title), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The positive button opens the system settings screen.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationOffShowsItsDialog() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, no fix can come from either.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        tab(1);
        // The refresh runs the location check that shows the disabled-location dialog.
        click(R.id.refreshLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_location_message_disabled), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // the screen's own fetch gives up on the location after its 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }
}
