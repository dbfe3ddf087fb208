/*
 * Tests how OffersService is scheduled and how it loads, and holds static helpers other tests
 * import. idleUntil polls a condition while stepping the paused main looper. loadSeededOffers
 * starts the service and waits for ads. toastText reads the latest toast, setOnline sets the
 * shadow network state, and pinned counts the objects of a Parse class in the local datastore. The
 * main test takes the service the app start queued, runs it offline to get the retry 30 s later,
 * then runs the retry online.
 */
package com.ixtelix.helpers.datamanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.AdManager.AdPlacement;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.parse.ParseException;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OffersServiceTest {

    private Application app;

    @Before
    public void setUp() {
        // While paused, the Choreographer leaves frame callbacks to the looper steps taken by
        // idleUntil and idleFor.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper in short steps until done says so (at most about 20 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(20, done);
    }

    public static void idleUntil(int seconds, BooleanSupplier done) throws InterruptedException {
        // The deadline is in nanoseconds; multiplying by the long 1000000000L avoids int overflow,
        // since 20 s is 20000000000 ns.
        long end = System.nanoTime() + seconds * 1000000000L;
        // The condition is checked before each step, so one that is already true returns at once;
        // on timeout the method just returns, and the caller's assert reports the failure.
        while (System.nanoTime() < end && !done.getAsBoolean()) {
            // Each round moves the looper clock 100 ms, then sleeps 50 ms of real time so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Loads the seeded offers the way the app does: OffersService with a network. */
    public static void loadSeededOffers() throws InterruptedException {
        // Starts the created service with flags 0 and start id 1.
        Robolectric.buildService(OffersService.class).create().startCommand(0, 1);
        // Returns once AdManager holds any ad, or after the 20 s limit with no failure here.
        idleUntil(() -> !AdManager.hasNoAds());
    }

    /** Text of the app's latest (custom) toast. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast was shown; the text is read from the view toast_text_view, so
        // it works only with the app's own toast layout.
        return toast == null ? null : String.valueOf(((android.widget.TextView) toast.getView().findViewById(com.ixtelix.R.id.toast_text_view)).getText());
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; online sets a connected Wi-Fi NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The app's start schedules offers; offline the service retries after 30 s, and the retry online loads every Parse class. */
    @Test
    public void startSchedulesOffersRetriesOfflineThenLoads() throws Exception {
        // The thumbnail key is expected to carry the XXHDPI prefix on the test device.
        assertTrue(ParseDataLoader.getThumbnailKey().startsWith("Bitmap_XXHDPI_"));
        // Starting the app already queued an OffersService start; this takes that intent from the
        // shadow's started-services queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OffersService.class.getName(), started.getComponent().getClassName());

        setOnline(app, false);
        OffersService service = Robolectric.buildService(OffersService.class).create().get();
        // onHandleIntent is called directly, so the offline handling runs on the test thread.
        service.onHandleIntent(started);
        // 31 s of looper time passes the 30 s retry delay, which queues the next service start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(OffersService.class.getName(), retry.getComponent().getClassName());

        // The same service instance handles the retry, now with a connected network.
        setOnline(app, true);
        service.onHandleIntent(retry);
        // the sonar takes every offer (MainPage and GooglePlay, one per package)
        idleUntil(() -> AdManager.getAdsFor(app, AdPlacement.SONAR, AdCategory.GENERAL).size() >= 6 && pinned("Banners") == 4);
        // A TreeSet sorts the titles and drops duplicates, so the comparison does not depend on
        // delivery order.
        TreeSet<String> titles = new TreeSet<>();
        for (AdItem ad : AdManager.getAdsFor(app, AdPlacement.SONAR, AdCategory.GENERAL)) titles.add(ad.getTitle());
        assertEquals("[Alarm Clock, Chat Now, Quick Notes, Snap Camera, Trail Maps, Tune Player]", titles.toString());
        // Each class must have at least one locally pinned object; pinned's -1 on error also fails
        // this check.
        for (String parseClass : new String[]{"themes", "Wallpapers", "Trends", "OffersManager", "More"}) {
            assertTrue(parseClass, pinned(parseClass) > 0);
        }
    }

    /**
     * Counts the objects of a Parse class pinned in the local datastore; a ParseException gives
     * -1, which no caller treats as loaded.
     */
    static int pinned(String parseClass) {
        try {
            return ParseQuery.getQuery(parseClass).fromLocalDatastore().count();
        } catch (ParseException e) {
            return -1;
        }
    }
}
