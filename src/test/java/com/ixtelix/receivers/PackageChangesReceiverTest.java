/*
 * Starts the home screen the way a later launch would. It then installs and removes packages in
 * the shadow package manager and hands ACTION_PACKAGE_ADDED and ACTION_PACKAGE_FULLY_REMOVED to
 * the manifest receiver resolved for each intent. The first test checks that a new app is placed,
 * marked new, saved and queued as a pending event. It is then taken off the pages and the saved
 * layout on removal, and the pending events reach FlurryAgent once Wi-Fi turns on. The second test
 * gathers the Google apps into one folder, installs another and expects it to join the folder and
 * SmartSortingActivity to be offered.
 */
package com.ixtelix.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.ixtelix.AppStarter;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.location.AppsLoader;
import com.ixtelix.location.CategoryFetcher;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.dialogs.SmartSortingActivity;
import com.ixtelix.ui.activities.WeatherActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apps installed and removed while the launcher runs: the system's PACKAGE_ADDED / PACKAGE_FULLY_REMOVED. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PackageChangesReceiverTest {

    /**
     * The application is cast to MyApplication because it holds the home pages.
     */
    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The home screen of a later start: device apps, the first run's saved layout, then the HOME intent. */
    public static ActivityController<MainActivity> startHome() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppStarter.installDeviceApps();
        List<ResolveInfo> resolves = app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        final CountDownLatch saved = new CountDownLatch(1);
        // AppsLoader runs on the test thread and counts the latch down when done; the await result
        // is not checked, so the setup goes on after 10 s either way.
        new AppsLoader(resolves, saved::countDown).run();
        saved.await(10, TimeUnit.SECONDS);
        // The pages come from the layout AppsLoader saved, as they would on a later start.
        app().setPages(HomeLayoutHelper.loadData());
        // Both preference keys are written before setup, so MainActivity reads them as it starts.
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_is_first_launch), false);
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_tutorial_mascot), true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app(), MainActivity.class)).setup();
        // 1500 ms of looper time lets the work MainActivity posted at start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return home;
    }

    /**
     * Searches pages, then cells, then each cell's items, and returns the first item with the
     * package or null; a null pages list throws.
     */
    public static AppItem find(ArrayList<ArrayList<AppCell>> pages, String pkg) {
        for (ArrayList<AppCell> page : pages) {
            for (AppCell cell : page) {
                for (AppItem item : cell.items) if (pkg.equals(item.packageName)) return item;
            }
        }
        return null;
    }

    /**
     * As the system delivers a broadcast to the manifest receivers it resolves to (Robolectric's own
     * delivery drops the manifest filters' data scheme, so package broadcasts would reach nobody).
     */
    static void deliver(Intent intent) throws Exception {
        // The lookup uses the manifest filters, including the package data scheme, so the intent's
        // "package:" URI matters.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, and it is created by class name and called directly on
        // the test thread.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app(), intent);
    }

    private static void install(String pkg) throws Exception {
        // The package info carries an ApplicationInfo with the same package name.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The app gets a main activity, pkg plus ".Main", with a launcher filter, so launcher
        // queries find it the way the receiver's handling would look it up.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The added broadcast names the package in a "package:" URI.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Before
    public void setUp() {
        // the store lookup of an unknown app's category finds none (no Play Store here)
        CategoryFetcher.storeUrl = "http://127.0.0.1:8089/games/";
    }

    @Test
    public void installedAppGoesOnHomeAndRemovedAppComesOffBothSavedAndReportedOnWifi() throws Exception {
        // The controller is kept so the activity can be paused later.
        ActivityController<MainActivity> home = startHome();
        install("com.example.notes");
        // Waits on the saved layout, which is written after the pages change.
        WeatherActivityTest.waitFor(() -> find(HomeLayoutHelper.loadData(), "com.example.notes") != null);
        AppItem placed = find(app().getPages(), "com.example.notes");
        assertNotNull("placed on the home pages", placed);
        // A freshly installed app is flagged as new.
        assertTrue(placed.isNew);
        assertNotNull("layout saved", find(HomeLayoutHelper.loadData(), "com.example.notes"));
        // Pending events are kept as one string under "pending_events", which must name both the
        // event and the package.
        String pending = PreferenceStore.getStringPreferenceByKey("pending_events", "");
        assertTrue(pending, pending.contains("Package Added") && pending.contains("com.example.notes"));

        // The user uninstalls it from the system settings, away from home.
        home.pause();
        // The package is removed before the broadcast, as the system does, so the receiver no
        // longer finds it installed.
        shadowOf(app().getPackageManager()).removePackage("com.example.notes");
        deliver(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.notes")));
        WeatherActivityTest.waitFor(() -> find(HomeLayoutHelper.loadData(), "com.example.notes") == null);
        assertNull(find(app().getPages(), "com.example.notes"));
        assertNull("layout saved", find(HomeLayoutHelper.loadData(), "com.example.notes"));
        assertTrue(PreferenceStore.getStringPreferenceByKey("pending_events", "").contains("Package Removed"));

        // Events wait for Wi-Fi.
        FlurryAgent.events.clear();
        // Turning Wi-Fi on sends the pending events.
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two events arrive, the added one and then the removed one; the second is JSON listing
        // the removed package.
        assertEquals(2, FlurryAgent.events.size());
        assertTrue(FlurryAgent.events.get(1).contains("\"Package Removed\":[\"com.example.notes\"]"));
        // Once sent, the pending-events string is empty.
        assertEquals("", PreferenceStore.getStringPreferenceByKey("pending_events", ""));
    }

    @Test
    public void appFittingAFolderJoinsItAndSmartSortingIsOffered() throws Exception {
        startHome();
        AppCell gmail = null;
        // Moves the items of every single-app cell whose package starts with "com.google.android"
        // into the first such cell and empties the others. The test then expects two apps there
        // before the install, and it needs at least one such cell or the setCategory call throws.
        for (ArrayList<AppCell> page : app().getPages()) {
            for (AppCell cell : page) {
                if (cell.items.size() == 1 && cell.items.get(0).packageName.startsWith("com.google.android")) {
                    if (gmail == null) {
                        gmail = cell;
                    } else {
                        gmail.items.addAll(cell.items);
                        cell.items.clear();
                    }
                }
            }
        }
        // The folder is given category "Google", which the new app is expected to match.
        gmail.setCategory("Google");
        install("com.google.android.keep");
        WeatherActivityTest.waitFor(() -> find(HomeLayoutHelper.loadData(), "com.google.android.keep") != null);
        // The new app is added at the end of the folder, as its third item.
        assertEquals(3, gmail.items.size());
        assertEquals("com.google.android.keep", gmail.items.get(2).packageName);
        // 1200 ms of looper time lets the smart sorting offer be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent started;
        // Drains the started-activity queue until SmartSortingActivity turns up or the queue is
        // empty.
        do {
            started = shadowOf(app()).getNextStartedActivity();
        } while (started != null && !SmartSortingActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("smart sorting offered", started);
        // The offer names the folder through the "folder_name" extra.
        assertEquals("Google", started.getStringExtra("folder_name"));
        // The static smartSortingShown flag still reads false after the offer is started.
        assertFalse(HomeLayoutHelper.smartSortingShown);
    }
}
