package com.ixtelix.ui.activities.settings;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.services.NotificationToggleService;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.MoreActivity;
import com.ixtelix.ui.customviews.CustomConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsActivityTest {

    private static SettingsActivity settings() throws Exception {
        return Home.<SettingsActivity>open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).get();
    }

    /** Flips the settings switch of that preference key. */
    static void toggle(SettingsActivity settings, int key) {
        settings.getWindow().getDecorView().findViewWithTag(key).performClick();
        Home.idle(300);
    }

    @Test
    public void opensFromMenuAndHomeEntryAndEachEntryOpensItsScreen() throws Exception {
        MainActivity home = Home.start().get();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertNotNull("Menu opens Settings", Home.next(SettingsActivity.class));

        assertTrue(Home.click(home.getWindow().getDecorView(), home.getString(R.string.appBeSettings)));
        Intent opened = Home.next(SettingsActivity.class);
        assertNotNull("the home entry opens Settings", opened);
        SettingsActivity settings = Home.<SettingsActivity>open(opened).get();

        int[] entries = {R.string.settings_entry_edit_mode, R.string.settings_entry_badges, R.string.settings_entry_grid,
                R.string.settings_entry_scrolling, R.string.settings_entry_feedback};
        Class<?>[] screens = {EditModeActivity.class, SetBadgesActivity.class, SetGridActivity.class,
                SetScrollingActivity.class, FeedbackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(Home.click(settings.getWindow().getDecorView(), settings.getString(entries[i])));
            Intent screen = Home.next(screens[i]);
            assertNotNull(screens[i].getSimpleName(), screen);
            assertNotNull(Home.open(screen).get().findViewById(R.id.toolbar));
        }
    }

    @Test
    public void notificationSwitchOffRemovesTheToggleNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Home.start();
        Intent started = Home.nextService(NotificationToggleService.class);
        // the host runs the service the home asked for
        ServiceController<NotificationToggleService> service = Robolectric.buildService(NotificationToggleService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationToggleService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1314));

        SettingsActivity settings = settings();
        toggle(settings, R.string.key_notif);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NotificationToggleService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(1314));
    }

    @Test
    public void gestureSwitchOffStopsTheGesture() throws Exception {
        MainActivity home = Home.start().get();
        CustomConstraintLayout root = home.findViewById(R.id.content_frame);
        twoFingerSwipeDown(root);
        assertNotNull("two fingers down open More", Home.next(MoreActivity.class));

        SettingsActivity settings = settings();
        toggle(settings, R.string.key_g1);
        settings.finish();
        twoFingerSwipeDown(root);
        assertNull(Home.next(MoreActivity.class));
    }

    private static void twoFingerSwipeDown(android.view.ViewGroup root) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = 200;
        root.onInterceptTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, y));
        root.onInterceptTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, y));
        for (int step = 1; step <= 10; step++) {
            root.onInterceptTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 2, y + step * 0.06f * AppGridLayout.getGridHeight()));
        }
        root.onInterceptTouchEvent(touch(t, MotionEvent.ACTION_UP, 1, y));
    }

    private static MotionEvent touch(long down, int action, int fingers, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + 200 * i;
            coords[i].y = y;
        }
        return MotionEvent.obtain(down, down + 10, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
