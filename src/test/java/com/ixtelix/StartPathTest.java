/*
 * Drives a first launch from start to finish through AppStarter. It installs the device apps,
 * starts the launcher intent and shows LoadingActivity. It then clicks the brand-new wallpaper
 * choice and Go, follows the next started intent into MainActivity, and checks that the apps were
 * laid out on pages and the home screen was built. Each step uses the activity or intent the step
 * before it produced, so they must run in this order.
 */
package com.ixtelix;

import android.app.Activity;
import android.content.Intent;

import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.ui.activities.LoadingActivity;
import com.ixtelix.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The first run, as the start command takes it: launcher entry, wallpaper choice, Go, the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {

    @Test
    public void firstRunLeadsFromTheWallpaperChoiceToTheHomePages() throws Exception {
        // While paused, the Choreographer does not drive frames on its own, so UI work moves only
        // when the main looper is advanced.
        ShadowChoreographer.setPaused(true);
        AppStarter.installDeviceApps();
        Intent launcher = AppStarter.startIntent();
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());

        Activity loading = AppStarter.show(launcher);
        assertTrue(AppStarter.screenshot(loading, 1).length() > 0);
        // The view names are clicked in list order: the wallpaper choice first, then Go.
        AppStarter.click(loading, Arrays.asList("initBgBrandNew", "initBtnGo"));

        // A limit of 60 is passed for the wait; null means Go started nothing in that time.
        Intent home = AppStarter.nextStarted(60);
        assertNotNull("Go leads on to the home screen", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The laid-out pages live on the application object, so they can be checked before
        // MainActivity is shown.
        assertNotNull("the installed apps were placed on pages", HomeLayoutHelper.findItemByPackage(application.getPages(), "com.whatsapp"));

        MainActivity main = (MainActivity) AppStarter.show(home);
        assertTrue(AppStarter.screenshot(main, 2).length() > 0);
        // sectionCount is a static field of MainActivity, so it is read only after show has built
        // the activity.
        assertTrue("home pages and dock", MainActivity.sectionCount >= 1);
        assertNotNull(main.findViewById(R.id.bottomRecyclerView));
    }
}
