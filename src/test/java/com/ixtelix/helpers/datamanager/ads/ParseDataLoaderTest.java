/*
 * Calls ParseDataLoader.load with a callback that records each network's ad list. It polls the
 * main looper until PARSE and GOOGLE_PLAY have both delivered and four themes are pinned locally.
 * It then checks each network's titles and that the first theme's preview image was written
 * through ImageStore.
 */
package com.ixtelix.helpers.datamanager.ads;

import android.os.Looper;

import com.ixtelix.helpers.datamanager.AdManager.AdNetwork;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParseDataLoaderTest {

    /** Seeded Parse data: load pins every theme, caches its images and hands MainPage and GooglePlay offers on. */
    @Test
    public void loadPinsThemesAndDeliversOffers() throws Exception {
        ShadowChoreographer.setPaused(true);
        final Map<AdNetwork, ArrayList<AdItem>> delivered = new ConcurrentHashMap<>();
        // put keeps only the latest list per network, so a second delivery from a network would
        // replace its first.
        ParseDataLoader.load((ads, network, placement) -> delivered.put(network, ads), RuntimeEnvironment.getApplication());

        List<ParseObject> pinned = new ArrayList<>();
        // The loop runs at most 100 rounds of 100 ms looper time and 50 ms sleep, about 5 s in
        // real time, and stops early once both conditions hold.
        for (int i = 0; i < 100 && (delivered.size() < 2 || pinned.size() < 4); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Re-queried every round, because pinning finishes in the background.
            pinned = ParseQuery.getQuery("themes").fromLocalDatastore().find();
        }
        assertEquals(4, pinned.size());
        assertEquals("[Quick Notes, Snap Camera, Tune Player]", titles(delivered.get(AdNetwork.PARSE)));
        assertEquals("[Alarm Clock, Chat Now, Quick Notes, Trail Maps]", titles(delivered.get(AdNetwork.GOOGLE_PLAY)));
        // the preview images of the first themes are cached for the store's lists
        String id = pinned.get(0).getObjectId();
        // The cached file is named object id plus preview key and sits in parseDirectory; a length
        // above 0 means bytes were written.
        assertTrue(new ImageStore(RuntimeEnvironment.getApplication()).setFileName(id + ParseDataLoader.getPreviewPicKey())
                .setDirectoryName(ParseDataLoader.parseDirectory).getFile().length() > 0);
    }

    /**
     * Gives the sorted, deduplicated titles as text like "[A, B]", so the asserts do not depend on
     * list order.
     */
    static String titles(List<AdItem> ads) {
        TreeSet<String> titles = new TreeSet<>();
        for (AdItem ad : ads) titles.add(ad.getTitle());
        return titles.toString();
    }
}
