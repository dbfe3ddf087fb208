/*
 * Saves a one-page home layout through HomeLayoutHelper's callback-based save and waits for the
 * callback. It then loads the layout back and checks the package, overwrites the stored page under
 * key "json0" with text that is not JSON, and expects loadData to return null.
 */
package com.ixtelix.helpers;

import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home layout is saved as JSON through Gson and read back. */
@RunWith(RobolectricTestRunner.class)
public class HomeLayoutHelperTest {

    @Test
    public void homeLayoutIsSavedAndReadBackThroughGson() throws Exception {
        ArrayList<ArrayList<AppCell>> pages = new ArrayList<>();
        pages.add(new ArrayList<AppCell>());
        pages.get(0).add(new AppCell(new AppItem("com.whatsapp", "com.whatsapp.Main", "WhatsApp", false, null, false)));
        // The save reports completion through onDataSaved, so a latch lets the test wait for it.
        // await returns false after 10 seconds without a callback, and the assert then fails.
        final CountDownLatch saved = new CountDownLatch(1);
        HomeLayoutHelper.saveDataWithCallback(pages, new HomeLayoutHelper.OnDataSavedListener() {
            @Override
            public void onDataSaved() {
                saved.countDown();
            }
        });
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        ArrayList<ArrayList<AppCell>> loaded = HomeLayoutHelper.loadData();
        assertEquals(1, loaded.size());
        // The path is page 0, cell 0, then that cell's first item.
        assertEquals("com.whatsapp", loaded.get(0).get(0).items.get(0).packageName);

        // a page Gson can't read (JsonSyntaxException): no layout rather than a crash
        PreferenceStore.setPreferenceByKey("json0", (Object) "{not json");
        assertNull(HomeLayoutHelper.loadData());
    }
}
