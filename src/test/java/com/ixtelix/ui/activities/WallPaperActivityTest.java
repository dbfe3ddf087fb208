/*
 * Covers the wallpaper path from the store through WallPaperActivity. One test picks a card in the
 * wallpapers tab, sets it and finds it under Mine; another uses a full-size file that cannot be
 * downloaded; a third sets two wallpapers in turn and checks both reach the preferences file on
 * disk; the last opens an object id with no match. setUp loads the seeded offers, and the tests
 * read Wallpapers objects from Parse's local datastore. stored reads the raw preferences XML so
 * the check sees what was written to disk, not the in-memory values.
 */
package com.ixtelix.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.loadSeededOffers;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WallPaperActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The later queries need at least two Wallpapers objects in the local datastore; the
        // two-wallpaper test reads get(1).
        loadSeededOffers();
    }

    /** Wallpapers tab -> preview -> set: the full-size file becomes the wallpaper and shows under my wallpapers. */
    @Test
    public void setsAWallpaperFromTheStore() throws Exception {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class,
                HomeLayoutHelper.buildLaunchIntent("Themes", app.getPackageManager(), app)).setup().get();
        ((ViewPager) store.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The pager was moved to index 2 just above; row waits until the "category_wallpaper"
        // store list shows a card tagged with a ParseObject.
        View card = ThemeStoreActivityTest.row(store, "category_wallpaper", false, tag -> tag instanceof ParseObject);
        // The object id is kept so the intent, the stored set and the Mine list can all be checked
        // against the same wallpaper.
        String id = ((ParseObject) card.getTag(R.string.tag_banner_click)).getObjectId();
        assertNotNull(((ImageView) card.findViewById(R.id.icon_theme)).getDrawable());
        card.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The wallpaper travels to the preview screen as the "parseObject" extra holding only the
        // object id.
        assertEquals(id, open.getStringExtra("parseObject"));

        WallPaperActivity preview = Robolectric.buildActivity(WallPaperActivity.class, open).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.bel_wallPaper_card)).getDrawable());
        TextView set = preview.findViewById(R.id.set_wallPaper);
        set.performClick();
        // Success is shown on the button itself once the file is applied, so the test waits for
        // that text.
        idleUntil(() -> app.getString(R.string.wallpaper_success).contentEquals(set.getText()));
        assertEquals(app.getString(R.string.wallpaper_success), set.getText().toString());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The id must be added to the UserDownloadedWallpaper string set; if the set is missing,
        // the null default makes this line throw.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("UserDownloadedWallpaper", null).contains(id));

        store.findViewById(R.id.btn_mine).performClick();
        // row asserts that a match exists, so the wallpaper just set must be listed under Mine.
        ThemeStoreActivityTest.row(store, "category_wallpaper", true, tag -> tag instanceof ParseObject && id.equals(((ParseObject) tag).getObjectId()));
    }

    /** A full-size file that cannot be downloaded: after Parse's retries the screen says so and closes instead of spinning. */
    @Test
    public void failedDownloadSaysSoAndCloses() throws Exception {
        ParseObject wallpaper = ParseQuery.getQuery("Wallpapers").fromLocalDatastore().find().get(0);
        // ParseDecoder is not public, so reflection reaches its get method and decode to build a
        // ParseFile from JSON.
        Method get = Class.forName("com.parse.ParseDecoder").getDeclaredMethod("get");
        get.setAccessible(true);
        Object decoder = get.invoke(null);
        Method decode = decoder.getClass().getMethod("decode", Object.class);
        decode.setAccessible(true);
        // The full-size entry is replaced by a file whose URL the server cannot serve, so the
        // download fails.
        wallpaper.put(ParseDataLoader.getFullSizeKey(), (ParseFile) decode.invoke(decoder, new JSONObject()
                .put("__type", "File").put("name", "missing.png").put("url", ServerConfig.parseServer + "files/YOUR_PARSE_APP_ID/missing.png")));

        WallPaperActivity preview = Robolectric.buildActivity(WallPaperActivity.class,
                new Intent(app, WallPaperActivity.class).putExtra("parseObject", wallpaper.getObjectId())).setup().get();
        preview.findViewById(R.id.set_wallPaper).performClick();
        // The larger wait limit leaves room for the retries before the screen gives up.
        idleUntil(60, preview::isFinishing);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertEquals(app.getString(R.string.wallpaper_failed_toast), toastText());
    }

    /** Two wallpapers set one after the other: both ids reach the stored preferences file, not only memory. */
    @Test
    public void secondWallpaperIsStoredWithTheFirst() throws Exception {
        List<ParseObject> wallpapers = ParseQuery.getQuery("Wallpapers").fromLocalDatastore().find();
        // Each wallpaper is set and waited for before the next preview opens, so the two writes
        // happen one after the other.
        for (int i = 0; i < 2; i++) {
            WallPaperActivity preview = Robolectric.buildActivity(WallPaperActivity.class,
                    new Intent(app, WallPaperActivity.class).putExtra("parseObject", wallpapers.get(i).getObjectId())).setup().get();
            TextView set = preview.findViewById(R.id.set_wallPaper);
            set.performClick();
            idleUntil(60, () -> app.getString(R.string.wallpaper_success).contentEquals(set.getText()));
        }
        // Default shared preferences are saved as shared_prefs/<package>_preferences.xml under the
        // data directory.
        File file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        String second = wallpapers.get(1).getObjectId();
        // Writing the file may lag behind memory, so the test polls the file until the second id
        // appears.
        idleUntil(5, () -> stored(file).contains(second));
        // The file content is the failure message, so a failing run shows what was actually
        // stored.
        assertTrue(stored(file), stored(file).contains(wallpapers.get(0).getObjectId()) && stored(file).contains(second));
    }

    private static String stored(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file reads as empty, so polling goes on instead of throwing.
            return "";
        }
    }

    /** A thumbnail that is not cached: the screen opens before the server answers, then closes on no match. */
    @Test
    public void uncachedPreviewQueriesInTheBackground() throws Exception {
        WallPaperActivity preview = Robolectric.buildActivity(WallPaperActivity.class,
                new Intent(app, WallPaperActivity.class).putExtra("parseObject", "noSuchWallpaper")).create().get();
        assertFalse(preview.isFinishing());
        // No object has this id, so the query finds nothing and the screen must close with
        // CANCELED and the failure toast.
        idleUntil(preview::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertEquals(app.getString(R.string.wallpaper_failed_toast), toastText());
    }
}
