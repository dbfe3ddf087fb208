/*
 * Shared setup and input helpers for the home-screen tests, which import them statically.
 * loadSavedLayout resets MainActivity's static state, runs AppsLoader over the launcher apps and
 * reads the saved layout into the application; startSaved or start then launch MainActivity with
 * the HOME intent. press stores a ClipData in the shared clip field, which dragEvent attaches to
 * every synthetic event, so a press must come before each drag. idle and settle are the only way
 * time moves, because the tests pause the main looper.
 */
package com.ixtelix.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import com.ixtelix.AppStarter;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.location.AppsLoader;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.holders.BaseViewHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Starts the home screen as a device does after the first run: the loader's saved layout, then the HOME intent. */
final class HomeTestSupport {

    /**
     * The Robolectric application cast to MyApplication, which holds the pages the home reads.
     */
    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Device apps installed, LoadingActivity's AppsLoader run and saved, the saved layout read back as on a restart. */
    static void loadSavedLayout() throws Exception {
        // Paused frame callbacks leave idle as the only thing that advances drawing.
        ShadowChoreographer.setPaused(true);
        MainActivity.lastSectionNumber = 0; // a new process: statics of an earlier test's home are gone
        MainActivity.editMode = false;
        ThemeManager.currentTheme = null;
        AppStarter.installDeviceApps();
        // The apps answering MAIN with the launcher category are what AppsLoader lays out.
        List<ResolveInfo> resolves = app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // The listener counts the latch down. await gives up after 10 s without throwing, so a
        // save that never finishes would only show up in later assertions.
        final CountDownLatch saved = new CountDownLatch(1);
        new AppsLoader(resolves, new AppsLoader.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded() {
                saved.countDown();
            }
        }).run();
        saved.await(10, TimeUnit.SECONDS);
        // The pages are read back from what was saved, not taken from the loader, just as a
        // restart would read them.
        app().setPages(HomeLayoutHelper.loadData());
    }

    /** An app appears on the device, with an activity answering this intent filter. */
    static void install(String pkg, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package name doubles as the label, so cells can be found by package alone.
        info.applicationInfo.nonLocalizedLabel = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = pkg;
        // The package, its activity and the filter must all be registered for queries on that
        // filter to return the activity.
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).addOrUpdateActivity(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /** A later start (first-run prompts done): saved layout, then MainActivity from the HOME intent. */
    static ActivityController<MainActivity> startHome() throws Exception {
        loadSavedLayout();
        return startSaved();
    }

    /** MainActivity on the layout loaded already, first-run prompts done. */
    static ActivityController<MainActivity> startSaved() {
        // Marking first launch done and the mascot tutorial seen keeps the first-run prompts from
        // starting.
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_is_first_launch), false);
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_tutorial_mascot), true);
        return start(null);
    }

    /**
     * Builds a HOME intent aimed at MainActivity with the themeid extra, null for a normal start.
     * It then runs the full setup and gives the first pages 1500 ms of looper time to bind.
     */
    static ActivityController<MainActivity> start(String themeId) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClass(app(), MainActivity.class).putExtra("themeid", themeId);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup();
        idle(1500);
        return c;
    }

    /** The clip of the drag a long press starts: its label is the pressed cell's position (AdapterSection, AppsAdapter). */
    static ClipData clip = ClipData.newPlainText("", "");

    static void press(View cell) {
        // The label is the cell's adapter position as text, e.g. "14" for position 14, so the drop
        // handlers can tell which cell is moving.
        clip = ClipData.newPlainText("" + ((RecyclerView) cell.getParent()).getChildAdapterPosition(cell), "");
        cell.performLongClick();
    }

    /** A platform DragEvent, as the window would deliver it (DragEvent.obtain, reached by reflection). */
    static DragEvent dragEvent(int action, float x, float y, View dragged) {
        try {
            // obtain is found by name and parameter count rather than called directly. The dragged
            // view and the current clip and its description are passed in, and the last flag is
            // true only for ACTION_DROP.
            for (java.lang.reflect.Method m : DragEvent.class.getMethods()) {
                if (m.getName().equals("obtain") && m.getParameterTypes().length == 12) {
                    return (DragEvent) m.invoke(null, action, x, y, 0f, 0f, 0, dragged, clip.getDescription(),
                            clip, null, null, action == DragEvent.ACTION_DROP);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when the platform has no 12-parameter obtain.
        throw new IllegalStateException("no DragEvent.obtain");
    }

    /** Long press on a cell (none: already pressed), then the drag: started to the whole window, dropped on target (none: let go), ended. */
    static void dragTo(MainActivity a, View cell, View target) {
        View window = a.getWindow().getDecorView();
        // With a null cell, the earlier press and its clip are reused.
        if (cell != null) press(cell);
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, cell));
        idle(200);
        // A null target lets the drag end without a drop.
        if (target != null) {
            target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, 1, 1, cell));
        }
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, cell));
        settle();
    }

    /** A saved layout holding a folder: the cells at these positions of a page joined into the first one. */
    static AppCell makeFolder(ArrayList<AppCell> page, String name, int... positions) {
        // The first position becomes the folder and the others are emptied into it in the given
        // order, so the folder's items keep that order.
        AppCell folder = page.get(positions[0]);
        for (int i = 1; i < positions.length; i++) {
            folder.items.addAll(page.get(positions[i]).items);
            page.get(positions[i]).items.clear();
        }
        folder.setCategory(name);
        return folder;
    }

    static void idle(int ms) {
        // Advances the paused main looper in 50 ms steps, so anything under 50 ms does nothing and
        // remainders are dropped; e.g. idle(120) moves 100 ms. The short real sleep after each
        // step gives background threads a chance to post back.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits (bounded) for a background save/refresh to come back to the main thread. */
    static void settle() {
        // 20 rounds of idle(100) plus 30 ms of real sleep give 2000 ms of looper time and at least
        // 600 ms of wall time. The wait ends whether or not the work has finished.
        for (int i = 0; i < 20; i++) {
            idle(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static RecyclerView currentPage(MainActivity a) {
        // The RecyclerView of the fragment at the pager's current index.
        return a.pagerAdapter.getFragment(a.viewPager.getCurrentItem()).recyclerView;
    }

    static RecyclerView dock(MainActivity a) {
        return a.findViewById(R.id.bottomRecyclerView);
    }

    /** The cell view (app or folder) holding this package (or built-in) name, else null. */
    static View cell(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            BaseViewHolder h = (BaseViewHolder) v.getTag(R.string.tagViewHolder);
            // Children with no holder or no item group are skipped, and the first match in child
            // order wins.
            for (int j = 0; h != null && h.itemGroup != null && j < h.itemGroup.items.size(); j++) {
                if (name.equals(h.itemGroup.items.get(j).packageName)) return v;
            }
        }
        return null;
    }

    static View at(RecyclerView list, int position) {
        // Only bound positions have a holder; for an unbound one this throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static BaseViewHolder holder(View cell) {
        return (BaseViewHolder) cell.getTag(R.string.tagViewHolder);
    }

    /** The section (page index - 1, -1 for the dock) and position holding this name, or null. */
    static int[] find(ArrayList<ArrayList<AppCell>> pages, String name) {
        for (int p = 0; p < pages.size(); p++) {
            for (int c = 0; c < pages.get(p).size(); c++) {
                for (AppItem item : pages.get(p).get(c).items) {
                    // p - 1 turns a pages index into a section, e.g. index 2 gives section 1.
                    if (name.equals(item.packageName)) return new int[]{p - 1, c};
                }
            }
        }
        return null;
    }

    static void tap(View v) {
        v.performClick();
        // 300 ms of looper time lets the click's delayed work run.
        idle(300);
    }

    static Intent nextStarted() {
        // Reads the application's queue, so activities started from the application context are
        // seen too; each call removes one entry.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void clearStarted() {
        // Empties the queue, so the next nextStarted returns only what starts after this call.
        while (nextStarted() != null) {
            // drop
        }
    }
}
