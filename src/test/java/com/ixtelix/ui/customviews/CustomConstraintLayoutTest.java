/*
 * Drives the home screen's CustomConstraintLayout with built touch gestures under Robolectric's
 * paused looper and checks which activity each vertical swipe starts. startHome opens the home
 * screen and drains the activities it started by itself. swipe sends a DOWN, an optional
 * second-finger DOWN, ten MOVE steps and an UP through dispatchTouchEvent. swipeAndSeeWhatOpens
 * then idles and reads the next started activity. Each test sets the home and layout fields before
 * its first swipe, because the helpers read them. Gesture preferences are written before or after
 * startHome, depending on when the home screen reads them.
 */
package com.ixtelix.ui.customviews;

import com.ixtelix.ui.activities.settings.Home;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.MoreActivity;
import com.ixtelix.ui.activities.NewsActivity;
import com.ixtelix.ui.activities.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomConstraintLayoutTest {

    /** The home screen as a user reaches it after the first-run load: pages built from the device's launcher apps. */
    public static MainActivity startHome() {
        MainActivity activity = Home.start().get();
        // the home screen's own first-start dialogs are not what these tests look at
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return activity;
    }

    /**
     * Advances the clock in 100 ms slices so callbacks posted in between run at the times in
     * between; the remainder is dropped, so idle(250) advances 200 ms and idle(50) advances
     * nothing.
     */
    public static void idle(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Every event of one gesture shares the same down time, while the event time is the current
     * uptime. Pointer i sits at x = 400 + 200 * i, so two fingers are 200 px apart at the same y.
     */
    private static MotionEvent event(long down, int action, int fingers, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + 200 * i;
            coords[i].y = y;
        }
        // The trailing arguments set metaState, buttonState, x and y precision (1), deviceId,
        // edgeFlags, source and flags, all zero apart from the precisions.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger (or two) put down at fromY and dragged to toY in steps, then lifted, as the window hands it on. */
    public static void swipe(CustomConstraintLayout layout, int fingers, float fromY, float toY) {
        swipe(layout, fingers, fromY, toY, true);
    }

    static void swipe(CustomConstraintLayout layout, int fingers, float fromY, float toY, boolean lift) {
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, fromY));
        if (fingers > 1) {
            // Pointer index 1 is packed into the action's index bits, so the second finger joins
            // as pointer 1 of a two-pointer event.
            layout.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fromY));
        }
        // Ten evenly spaced moves, each after 16 ms of looper time; from 300 to 1700 each step
        // adds 140 px, so the last move lands exactly on toY.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, fingers, fromY + (toY - fromY) * step / 10));
        }
        // With lift false the gesture stays open, so a test can look at the mid-drag state and
        // finish it with its own UP.
        if (lift) {
            // The UP carries one pointer even after a two-finger drag; no separate second-finger
            // up is sent.
            layout.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, toY));
        }
    }

    /** The TextView showing text inside root, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares the characters, so a styled CharSequence with the same text still
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first, and the first match in child order wins.
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user does: the nearest clickable view holding it. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        // The text must be on screen and some ancestor must have a click listener, because the
        // walk only goes up through getParent.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks run only when the test advances the main
        // looper.
        ShadowChoreographer.setPaused(true);
    }

    private MainActivity home;
    private CustomConstraintLayout layout;

    /**
     * Only the first queued intent is read, and the result is null when the swipe started nothing.
     */
    private String swipeAndSeeWhatOpens(int fingers, float fromY, float toY) {
        swipe(layout, fingers, fromY, toY, true);
        idle(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Pixel y positions for the swipes; the 1400 px between them make a full-length drag.
     */
    private static final float TOP = 300, BOTTOM = 1700;

    @Test
    public void oneFingerDownPullsTheSearchBarAndOpensSearch() {
        home = startHome();
        layout = (CustomConstraintLayout) home.findViewById(R.id.content_frame);
        // half way the bar follows the finger
        swipe(layout, 1, TOP, TOP + 0.3f * AppGridLayout.getGridHeight(), false);
        View bar = ((View) layout.findViewById(R.id.searchview).getParent());
        // The bar's height must match the dragged distance to within 10 px.
        assertEquals((int) (0.3f * AppGridLayout.getGridHeight()), bar.getLayoutParams().height, 10);
        // Lifting back at TOP, where the drag began, must leave no search bar behind.
        layout.dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, TOP));
        assertNull(layout.findViewById(R.id.searchview));
        // the whole way it opens the search screen, and the bar goes away after it
        assertEquals(SearchActivity.class.getName(), swipeAndSeeWhatOpens(1, TOP, BOTTOM));
        idle(1000);
        assertNull(layout.findViewById(R.id.searchview));
    }

    @Test
    public void twoFingersDownOpenMoreAndOneFingerUpOpensNews() {
        home = startHome();
        layout = (CustomConstraintLayout) home.findViewById(R.id.content_frame);
        // Two fingers dragged down start MoreActivity, and one finger dragged up starts
        // NewsActivity.
        assertEquals(MoreActivity.class.getName(), swipeAndSeeWhatOpens(2, TOP, BOTTOM));
        assertEquals(NewsActivity.class.getName(), swipeAndSeeWhatOpens(1, BOTTOM, TOP));
        idle(1000);
        assertNull(layout.findViewById(R.id.toolbar));
        // with the news switched off the news bar neither follows the finger nor opens
        PreferenceStore.setPreference(R.string.key_show_news, false);
        swipe(layout, 1, BOTTOM, BOTTOM - 0.3f * AppGridLayout.getGridHeight(), false);
        assertNull(layout.findViewById(R.id.toolbar));
        assertNull(swipeAndSeeWhatOpens(1, BOTTOM, TOP));
    }

    @Test
    public void gestureSwitchesTurnTheirSwipesOff() {
        // The first three switches are written before startHome, so the home screen reads them as
        // it starts.
        for (int key : new int[]{R.string.key_g1, R.string.key_g2, R.string.key_g3}) {
            PreferenceStore.setPreference(key, false);
        }
        home = startHome();
        layout = (CustomConstraintLayout) home.findViewById(R.id.content_frame);
        // key_g4 follows the infinite-scroll setting at every start of the home screen
        PreferenceStore.setPreference(R.string.key_g4, false);
        // All four finger and direction pairs must start nothing once every switch is off.
        assertNull(swipeAndSeeWhatOpens(1, TOP, BOTTOM));
        assertNull(swipeAndSeeWhatOpens(2, TOP, BOTTOM));
        assertNull(swipeAndSeeWhatOpens(1, BOTTOM, TOP));
        assertNull(swipeAndSeeWhatOpens(2, BOTTOM, TOP));
        assertNull(layout.findViewById(R.id.searchview));
    }
}
