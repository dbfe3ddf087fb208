/*
 * Runs GcmScheduleService's "updateOffers" task once and counts ad deliveries per network by
 * wrapping AdManager's static callback. It checks that PARSE and GOOGLE_PLAY each delivered
 * exactly once and that folder ads exist. It also checks that the installed-theme list leaves out
 * the saved theme and includes "com.ixtelix". The wrapper replaces shared static state, so it must
 * be in place before the task runs.
 */
package com.ixtelix.helpers.datamanager;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixtelix.helpers.ThemeManager;

import com.google.android.gms.gcm.TaskParams;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.AdManager.AdNetwork;
import com.ixtelix.helpers.datamanager.AdManager.AdPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GcmScheduleServiceTest {

    /**
     * The GCM "updateOffers" task loads the offers once per run (it used to load them twice), and the
     * theme list it refreshes leaves the applied theme out and offers the default one.
     */
    @Test
    public void gcmOffersTaskLoadsOnceAndLeavesTheAppliedThemeOut() throws Exception {
        ShadowChoreographer.setPaused(true);
        // A theme package is installed in the shadow package manager and saved as the current
        // theme, so the list check at the end can see it dropped.
        PackageInfo ocean = new PackageInfo();
        ocean.packageName = "com.example.theme.ocean";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ocean);
        ThemeManager.saveTheme(ocean.packageName);
        final Map<AdNetwork, AtomicInteger> deliveries = new ConcurrentHashMap<>();
        // The wrapper passes every call on to the original callback so AdManager still stores the
        // ads; without that, getAdsFor below would find none.
        final AdManager.AdLoadCallback real = AdManager.adCallback;
        AdManager.adCallback = (ads, network, placement) -> {
            // computeIfAbsent keeps one counter per network even when deliveries arrive on other
            // threads.
            deliveries.computeIfAbsent(network, n -> new AtomicInteger()).incrementAndGet();
            real.onAdsLoaded(ads, network, placement);
        };
        Robolectric.buildService(GcmScheduleService.class).create().get().onRunTask(new TaskParams("updateOffers", null));
        // Returns once both networks have delivered at least once.
        idleUntil(() -> deliveries.containsKey(AdNetwork.PARSE) && deliveries.containsKey(AdNetwork.GOOGLE_PLAY));
        // The extra real sleep and looper step give any second delivery time to arrive, so the
        // counts of exactly 1 below would catch it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, deliveries.get(AdNetwork.PARSE).get());
        assertEquals(1, deliveries.get(AdNetwork.GOOGLE_PLAY).get());
        // Reads what the original callback stored, for the FOLDER placement and GENERAL category.
        assertTrue(AdManager.getAdsFor(RuntimeEnvironment.getApplication(), AdPlacement.FOLDER, AdCategory.GENERAL).size() > 0);
        assertFalse(ThemeManager.getInstalledThemePackages().contains(ocean.packageName));
        assertTrue(ThemeManager.getInstalledThemePackages().contains("com.ixtelix"));
    }

}
