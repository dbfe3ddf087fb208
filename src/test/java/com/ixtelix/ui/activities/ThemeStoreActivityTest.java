/*
 * Exercises the theme store. setUp installs an icon theme package on the shadow package manager
 * whose resources resolve every name against the app's own package, then seeds a home layout and
 * the offers. The test opens the store, follows a theme that is not installed to its store page,
 * and applies the installed one through ApplyDialog. It then checks that home icons and the
 * wallpaper come from the theme and that the "Mine" tab marks it as current. row polls the
 * fragments until a matching list item is laid out; WallPaperActivityTest uses it too.
 */
package com.ixtelix.ui.activities;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.model.AppItem;
import com.ixtelix.model.ThemeItem;
import com.ixtelix.ui.activities.dialogs.ApplyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.loadSeededOffers;
import static com.ixtelix.helpers.datamanager.OffersServiceTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThemeStoreActivityTest {

    /**
     * OCEAN is the only theme installed in setUp, so it is applied, while the forest theme is sent
     * to its store page.
     */
    static final String OCEAN = "com.example.theme.ocean";
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The cast holds only while the test application is a MyApplication.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // an icon theme installed on the device: its drawables and main_bg2 have the app's names
        PackageInfo info = new PackageInfo();
        info.packageName = OCEAN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OCEAN;
        // Registering the package is what makes the store treat OCEAN as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        final Resources own = app.getResources();
        // Resources are looked up per package, so every resource request for OCEAN reaches this
        // object.
        ShadowPackageManager.resources.put(OCEAN, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Every lookup is redirected to the app's own package: getIdentifier("ic_theme",
                // "drawable", OCEAN) returns the app's R.drawable.ic_theme. The icon URI check
                // later depends on this.
                return own.getIdentifier(name, type, app.getPackageName());
            }
        });
        // The page list is rebuilt from the edge page and the default first page, so the Themes
        // entry that the test finds later is there.
        app.setPages(new ArrayList<>(Arrays.asList(HomeLayoutHelper.createEdgePageItems(app), HomeLayoutHelper.createDefaultFirstPage(app))));
        loadSeededOffers();
    }

    /** The first row of a tab ("category_new"/"category_wallpaper", store or mine) whose tag matches, once shown. */
    static View row(ThemeStoreActivity activity, String tab, boolean mine, Predicate<Object> match) throws InterruptedException {
        // A one-element array lets the lambda below store the view it finds.
        final View[] found = new View[1];
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Skips fragments with no view yet, those for the other list (store or mine) and
                // those for another tab.
                if (f.getView() == null || f.getArguments().getBoolean("myThemFragment") != mine
                        || !tab.equals(f.getArguments().getString("themeTab"))) continue;
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // Walking backwards and overwriting on each match leaves the match with the lowest
                // index, i.e. the first one in the list.
                for (int i = list.getChildCount() - 1; i >= 0; i--) {
                    if (match.test(list.getChildAt(i).getTag(R.string.tag_banner_click))) found[0] = list.getChildAt(i);
                }
            }
            // If the wait ends without a match, found[0] stays null and the assert below fails,
            // naming the tab.
            return found[0] != null;
        });
        assertNotNull(tab, found[0]);
        return found[0];
    }

    static View row(ThemeStoreActivity activity, boolean mine, String pkg) throws InterruptedException {
        // Theme rows are matched in the "category_new" tab by the package of the ThemeItem in
        // their tag.
        return row(activity, "category_new", mine, tag -> tag instanceof ThemeItem && pkg.equals(((ThemeItem) tag).packageName));
    }

    /** Themes entry -> store list with previews; a theme not installed opens its store page, an installed one is applied. */
    @Test
    public void storeListsThemesAndAppliesAnInstalledOne() throws Exception {
        Intent themes = HomeLayoutHelper.buildLaunchIntent("Themes", app.getPackageManager(), app);
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class, themes).setup().get();

        View forest = row(store, false, "com.example.theme.forest");
        // The preview drawable must already be loaded when the row is found.
        assertNotNull(((ImageView) forest.findViewById(R.id.icon_theme)).getDrawable());
        forest.performClick();
        Intent page = shadowOf(store).getNextStartedActivity();
        // The forest theme is not installed, so its row opens the store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.theme.forest", page.getDataString());

        // OCEAN is installed, so its row opens ApplyDialog instead of a store page.
        row(store, false, OCEAN).performClick();
        Intent apply = shadowOf(store).getNextStartedActivity();
        assertEquals(ApplyDialog.class.getName(), apply.getComponent().getClassName());
        // The dialog is built from the captured intent, because starting an activity here only
        // records the intent.
        ApplyDialog dialog = Robolectric.buildActivity(ApplyDialog.class, apply).setup().get();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(app.getString(R.string.theme_applied), toastText());

        // the home icons now come from the theme, and so does the wallpaper
        AppItem themesEntry = HomeLayoutHelper.findItemByPackage(app.getPages(), app.getString(R.string.appThemes));
        // The icon URI names the theme package but carries the app's drawable id, because of the
        // getIdentifier redirect in setUp.
        assertEquals("android.resource://" + OCEAN + "/" + R.drawable.ic_theme, themesEntry.iconUri);
        assertEquals(OCEAN, ThemeManager.getCurrentTheme());
        // The wallpaper is set asynchronously, so the test waits until the shadow holds a system
        // bitmap.
        idleUntil(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // "Mine": the applied theme (a server theme list was loaded meanwhile) is listed and marked
        store.findViewById(R.id.btn_mine).performClick();
        View mine = row(store, true, OCEAN);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.icon_yes).getVisibility());
        // The app's own package is also listed under Mine but is not marked as current.
        assertEquals(View.GONE, row(store, true, app.getPackageName()).findViewById(R.id.icon_yes).getVisibility());
        mine.performClick();
        // Tapping the current theme gives a toast instead of applying the theme again.
        assertEquals(app.getString(R.string.this_already_default), toastText());
    }
}
