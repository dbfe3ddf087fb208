package com.ixtelix.helpers;

import android.os.Looper;
import android.widget.ImageView;

import com.a.a.e;
import com.a.a.u;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's calls under the obfuscated library names reach the real Gson and Picasso. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAdaptersTest {

    @Test
    public void homeLayoutIsSavedAndReadBackThroughGson() throws Exception {
        ArrayList<ArrayList<AppCell>> pages = new ArrayList<>();
        pages.add(new ArrayList<AppCell>());
        pages.get(0).add(new AppCell(new AppItem("com.whatsapp", "com.whatsapp.Main", "WhatsApp", false, null, false)));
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
        assertEquals("com.whatsapp", loaded.get(0).get(0).items.get(0).packageName);

        // a page Gson can't read is JsonSyntaxException, under its obfuscated name: no layout rather than a crash
        PreferenceStore.setPreferenceByKey("json0", (Object) "{not json");
        assertNull(HomeLayoutHelper.loadData());
    }

    @Test
    public void anImageIsLoadedIntoAViewThroughPicasso() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final boolean[] loaded = new boolean[1];
        u.a(RuntimeEnvironment.getApplication()).a("http://127.0.0.1:8089/images/app-chat.png").a(view, new e() {
            @Override
            public void a() {
                loaded[0] = true;
            }

            @Override
            public void b() {
            }
        });
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(loaded[0]);
        assertNotNull(view.getDrawable());
    }
}
