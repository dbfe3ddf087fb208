/*
 * Test helper shared by the settings tests. start builds the home screen the way a first run
 * leaves it, open launches an activity from an intent, and next and nextService drain the
 * started-activity and started-service queues in search of one class. idle advances the paused
 * main looper in 100 ms steps, and click and find drive the view tree by visible text. The callers
 * run with the main looper paused, so nothing that is posted or scheduled runs until idle is
 * called.
 */
package com.ixtelix.ui.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtelix.AppStarter;
import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.location.AppsLoader;
import com.ixtelix.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a home screen loaded as the first run leaves it (its mascot closed), and a few user actions on it. */
public class Home {

    /**
     * Order matters here: device apps are installed and loaded through AppsLoader, and the
     * AppGridLayout is built against the activity, all before setup, so the home screen has apps
     * to lay out when it is created. AppsLoader.run is called directly, so the load finishes on
     * this thread.
     */
    public static ActivityController<MainActivity> start() {
        // Pausing the choreographer keeps frame callbacks, and so animations, from running until
        // the looper clock is advanced.
        ShadowChoreographer.setPaused(true);
        AppStarter.installDeviceApps();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        new AppGridLayout(home.get());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        new AppsLoader(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0),
                new AppsLoader.OnAppsLoadedListener() {
                    public void onAppsLoaded() {
                    }
                }).run();
        home.setup();
        idle(2000); // the first-run reveal
        View close = home.get().findViewById(R.id.img_x);
        if (close != null) {
            close.performClick(); // the user closes the first-run mascot
        }
        return home;
    }

    /**
     * Advances in 100 ms slices rather than one jump, so tasks posted during a slice get their
     * turn in a later one. The time is rounded up to whole slices: for example, 250 runs three
     * slices (300 ms), and 0 runs none.
     */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next started activity of that class (others started before it are passed over), or null. */
    public static Intent next(Class<?> target) {
        Intent i;
        // Each call removes an intent from the queue, so intents of other classes passed over here
        // are lost to later calls.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents have no component and are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The next started service of that class, or null. */
    public static Intent nextService(Class<?> target) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Requires every started service intent to name a component, since getComponent is
            // read without a null check here.
            if (i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Starts the activity the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must be explicit; T is
        // whatever the caller asks for, so a mismatch shows up only as a ClassCastException where
        // the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, post-create, resume and visible; the 300
        // ms idle after it lets the first layout and animations run.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle(300);
        return c;
    }

    /** Clicks the clickable view holding the text, as a finger does. */
    public static boolean click(View root, String text) {
        View v = find(root, text);
        // Climbs from the text view to its nearest clickable ancestor, since a row usually takes
        // the click rather than its label; if no ancestor is clickable, no click is made and false
        // is returned.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        boolean clicked = v != null && v.performClick();
        // Idles even when nothing was clicked.
        idle(600); // the click animation
        return clicked;
    }

    static View find(View v, String text) {
        // A depth-first search that returns the first shown TextView whose text equals the string
        // exactly. Hidden views, and views not in the tree (such as rows a list has not laid out),
        // are never found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
