/*
 * Robolectric tests for the home screen, MainActivity. They cover the dock and paged app grid with
 * its page indicators, swiping with a scroll effect, launching apps and built-in entries,
 * long-press edit mode with uninstall, and the order in which Back closes mascot, edit mode,
 * folder and drawer. Layout and preferences are prepared through HomeTestSupport and
 * PreferenceStore before the activity starts. Each test keeps its ActivityController in home so
 * leave() can tear it down afterwards. Touches are built as MotionEvents at a fixed height, and
 * time moves only through idle because the looper is paused.
 */
package com.ixtelix.ui.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.dialogs.SetAsDefaultActivity;
import com.ixtelix.ui.holders.BaseViewHolder;
import com.ixtelix.model.AppCell;
import com.ixtelix.ui.adapters.AdapterSection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static com.ixtelix.ui.activities.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under the paused looper, page settling, animations and delayed work run only when idle advances
 * the clock.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityHomeTest {
    /**
     * Each test assigns this controller; leave() uses it after every test.
     */
    private ActivityController<MainActivity> home;

    @After
    public void leave() {
        // Pausing, stopping and destroying ends the activity's lifecycle after each test.
        home.pause().stop().destroy();
    }

    private static void touch(View v, int action, float x, long down) {
        // All events of one gesture share the same down time, so the view treats them as a single
        // gesture. The event time is the current clock, y is fixed at 400, and the meta state is
        // 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 400, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched, since the view does not keep it.
        e.recycle();
    }

    /** Presses at fromX and moves to toX in small steps (without lifting); returns the down time. */
    private static long drag(View v, float fromX, float toX) {
        // The down time is taken once and reused for every move, and it is returned so the caller
        // can send the matching ACTION_UP.
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, fromX, down);
        // There are ten moves, each 50 ms apart, each covering a tenth of the distance. From 900
        // to 200 they land at 830, 760 and so on down to 200. Idling between moves gives each move
        // a later event time.
        for (int i = 1; i <= 10; i++) {
            idle(50);
            touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, down);
        }
        return down;
    }

    /** The art the indicator button shows in its present state. */
    private static int indicatorArt(MainActivity a, int index) {
        // getCurrent picks the drawable that the button's state selects, and the shadow reports
        // which resource it was created from.
        return shadowOf(a.radioButtons.get(index).getButtonDrawable().getCurrent()).getCreatedFromResId();
    }

    @Test
    public void pagesDockIndicatorsAndSwipeWithScrollEffect() throws Exception {
        loadSavedLayout();
        // Like the other preferences, this must be written before start() so the activity reads it
        // on creation.
        PreferenceStore.setPreference(R.string.key_scroll_animation, 3); // "Cube", as the settings screen saves it
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_is_first_launch), false);
        home = start(null);
        MainActivity a = home.get();
        ArrayList<ArrayList<AppCell>> pages = app().getPages();

        RecyclerView dock = dock(a);
        // Page 0 of the pages list is the dock, so the dock shows one child per cell of that page,
        // in order.
        assertEquals(pages.get(0).size(), dock.getChildCount());
        for (int i = 0; i < dock.getChildCount(); i++) {
            // assertSame shows the holders bind the very AppCell objects from the app's pages, not
            // copies.
            assertSame(pages.get(0).get(i), holder(dock.getChildAt(i)).itemGroup);
        }
        RecyclerView page = currentPage(a);
        assertSame(pages.get(1), ((AdapterSection) page.getAdapter()).items);
        assertEquals("Calendar", holder(page.getChildAt(1)).label.getText().toString());
        // The pager shows pages 1 onwards, so there is one indicator per page after the dock; with
        // four lists there are three indicators.
        assertEquals(pages.size() - 1, a.radioButtons.size());
        assertTrue(a.radioButtons.get(0).isChecked());
        assertEquals(R.drawable.custom_btn_radio_on, indicatorArt(a, 0));
        assertEquals(R.drawable.custom_btn_radio_off, indicatorArt(a, 1));

        // swipe right to left: the cube effect turns the pages while the finger moves
        int before = a.viewPager.getCurrentItem();
        int width = a.viewPager.getWidth();
        // The drag runs from 90% to 20% of the width without lifting, so the page transformer acts
        // mid-gesture.
        long down = drag(a.viewPager, width * 0.9f, width * 0.2f);
        // The absolute Y rotations of the pager children are summed while the finger is still
        // down; more than one degree in total shows the cube transform ran.
        float rotation = 0;
        for (int i = 0; i < a.viewPager.getChildCount(); i++) {
            rotation += Math.abs(a.viewPager.getChildAt(i).getRotationY());
        }
        assertTrue("cube effect rotates the pages", rotation > 1f);
        // Lifting at the last position with the same down time ends the gesture, and one second
        // lets the pager settle on the next page.
        touch(a.viewPager, MotionEvent.ACTION_UP, width * 0.2f, down);
        idle(1000);
        assertEquals(before + 1, a.viewPager.getCurrentItem());
        // Pager page 1 is pages list index 2, because the dock occupies index 0.
        assertSame(pages.get(2), ((AdapterSection) currentPage(a).getAdapter()).items);
        assertTrue(a.radioButtons.get(1).isChecked());
        assertFalse(a.radioButtons.get(0).isChecked());
        assertEquals(R.drawable.custom_btn_radio_on, indicatorArt(a, 1));
        assertEquals(R.drawable.custom_btn_radio_off, indicatorArt(a, 0));

        // a tap on the indicators turns the page (here back round to the first page)
        a.indicatorsLayout.performClick();
        idle(1000);
        assertSame(pages.get(1), ((AdapterSection) currentPage(a).getAdapter()).items);
        assertTrue(a.radioButtons.get(0).isChecked());
    }

    @Test
    public void tapLaunchesAppsAndBuiltInEntries() throws Exception {
        home = startHome();
        MainActivity a = home.get();
        // Launches made while the home screen started are cleared, so nextStarted reads only the
        // taps below.
        clearStarted();
        // Each pair is a cell label and the class it must start; some are given as strings rather
        // than class references.
        String[][] expected = {
                {"Weather", WeatherActivity.class.getName()}, {"Market", InAppStoreActivity.class.getName()},
                {"Themes", ThemeStoreActivity.class.getName()}, {"Be Settings", "com.ixtelix.ui.activities.settings.SettingsActivity"},
                {"Hide Apps", "com.ixtelix.ui.activities.hideapps.HideAppsIntroActivity"}};
        for (String[] e : expected) {
            tap(cell(currentPage(a), e[0]));
            Intent started = nextStarted();
            assertNotNull(e[0], started);
            // The label is the assertion message, so a failure names the entry that launched the
            // wrong screen.
            assertEquals(e[0], e[1], started.getComponent().getClassName());
        }
        tap(cell(dock(a), "All Apps"));
        assertEquals(AllAppsActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(cell(dock(a), "Phone"));
        // Phone is checked by its action, because the dial intent has no component.
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        tap(cell(dock(a), "Camera"));
        assertEquals("com.android.camera", nextStarted().getComponent().getPackageName());

        // Moving one page on, then idling, makes the next page the current one before its cells
        // are looked up.
        a.viewPager.setCurrentItem(a.viewPager.getCurrentItem() + 1);
        idle(500);
        tap(cell(currentPage(a), "Online Games"));
        assertEquals("com.ixtelix.ui.onlinegames.OnlineGamesActivity", nextStarted().getComponent().getClassName());
        tap(cell(currentPage(a), "Hot Sonar"));
        assertEquals("com.ixtelix.ui.sonar.SonarActivity", nextStarted().getComponent().getClassName());
        // Installed apps are found by package name rather than label, and they launch with the
        // launcher category.
        tap(cell(currentPage(a), "com.whatsapp"));
        Intent app = nextStarted();
        assertEquals("com.whatsapp", app.getComponent().getPackageName());
        assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void longPressEditModeUninstallAndBack() throws Exception {
        loadSavedLayout();
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_is_first_launch), false);
        // The value must be set before start(), as with the other preferences.
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_edit_animation), 3); // "rotate", from the settings
        home = start(null);
        MainActivity a = home.get();
        a.indicatorsLayout.performClick();
        idle(500);
        View whatsapp = cell(currentPage(a), "com.whatsapp");
        BaseViewHolder h = holder(whatsapp);
        assertFalse(h.animator.isStarted());
        // The position recorded before uninstalling is used later to check the slot that held the
        // app.
        int[] at = find(app().getPages(), "com.whatsapp");
        whatsapp.performLongClick();
        // editMode is a static flag on MainActivity, so it also reflects the state seen by later
        // steps in this test.
        assertTrue(MainActivity.editMode);
        assertTrue(h.animator.isStarted());
        assertEquals("rotation", ((ObjectAnimator) h.animator).getPropertyName());
        assertEquals(View.VISIBLE, h.closeIcon.getVisibility());
        // Edit mode starts the animators of dock cells too, not only the pressed cell.
        assertTrue(holder(cell(dock(a), "Phone")).animator.isStarted());
        dragTo(a, null, null); // the user lets go

        // the x asks the system to uninstall; the system does, and the home screen comes back
        tap(holder(cell(currentPage(a), "com.whatsapp")).closeIcon);
        ShadowActivity.IntentForResult uninstall = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.whatsapp", uninstall.intent.getDataString());
        // This mimics the system: the home screen stops while the uninstall runs, and the package
        // is deleted before the result arrives. That way the activity finds it gone when it
        // handles RESULT_OK and resumes.
        home.pause().stop();
        shadowOf(a.getPackageManager()).deletePackage("com.whatsapp");
        shadowOf(a).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        home.restart().resume().postResume();
        idle(1500);
        settle();
        assertNull(find(app().getPages(), "com.whatsapp"));
        // The emptied slot remains on its page with no items, rather than being removed.
        assertEquals(0, app().getPages().get(at[0] + 1).get(at[1]).items.size());
        // The saved layout from loadData is checked as well, so the removal was persisted and not
        // only made in memory.
        assertNull(find(HomeLayoutHelper.loadData(), "com.whatsapp"));

        View chrome = cell(currentPage(a), "com.android.chrome");
        // Edit mode survives the return from the uninstall screen, so other cells still show their
        // close icon.
        assertEquals(View.VISIBLE, holder(chrome).closeIcon.getVisibility());
        a.onBackPressed();
        assertFalse(MainActivity.editMode);
        assertNotEquals(View.VISIBLE, holder(chrome).closeIcon.getVisibility());
    }

    @Test
    public void backClosesMascotEditModeFolderDrawerAndHomeGoesToFirstPage() throws Exception {
        loadSavedLayout();
        // With infinite scroll off, the home screen uses the layout that has the news drawer.
        PreferenceStore.setPreference(R.string.key_infinite_scroll, false); // news drawer layout
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_is_first_launch), false);
        // This joins the cells at positions 6 and 7 of pager page 2 into a folder named Social
        // before the activity reads the layout.
        makeFolder(app().getPages().get(2), "Social", 6, 7);
        home = start(null);
        MainActivity a = home.get();
        a.indicatorsLayout.performClick();
        idle(500);
        assertSame(app().getPages().get(2), ((AdapterSection) currentPage(a).getAdapter()).items);
        dragTo(a, cell(currentPage(a), "com.spotify.music"), null); // long press: edit mode
        tap(cell(currentPage(a), "com.facebook.katana")); // the folder
        // stage is static and read when the activity resumes, so it is set before pause and resume
        // are driven.
        SetAsDefaultActivity.stage = 4; // back from the set-as-default guide: the mascot shows
        home.pause().resume().postResume();
        idle(300);
        assertNotNull(a.findViewById(R.id.enlarge_folder));

        // Each Back closes one layer, innermost first: the mascot, then edit mode, then the
        // folder. The folder stays open after edit mode ends.
        a.onBackPressed(); // mascot only
        assertTrue(MainActivity.editMode);
        a.onBackPressed(); // edit mode
        assertFalse(MainActivity.editMode);
        assertNotNull(a.findViewById(R.id.enlarge_folder));
        a.onBackPressed(); // folder
        idle(500);
        assertNull(a.findViewById(R.id.enlarge_folder));

        // A new HOME intent brings the pager back to its first page, which is pages list index 1.
        home.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idle(1000);
        assertSame(app().getPages().get(1), ((AdapterSection) currentPage(a).getAdapter()).items);
        // The drawer opens without animation, but closing is animated, so the closing frames are
        // driven by hand below.
        a.drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.START));
        a.onBackPressed(); // drawer: it slides shut, one step a frame (the draw passes' computeScroll, made here by hand)
        // The loop is capped at 40 steps of 50 ms, so the test ends if the drawer never closes,
        // and the assertion then fails.
        for (int i = 0; i < 40 && a.drawerLayout.isDrawerOpen(Gravity.START); i++) {
            idle(50);
            a.drawerLayout.computeScroll();
        }
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START));
    }
}
