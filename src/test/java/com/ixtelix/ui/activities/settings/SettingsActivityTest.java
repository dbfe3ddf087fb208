/*
 * Covers the main settings screen. It opens from the Menu key and from the home screen's settings
 * entry, and each of its entries opens its own screen with a toolbar. Turning the notification
 * switch off stops NotificationToggleService and removes its notification, and turning the gesture
 * switch off keeps a two-finger downward swipe from opening MoreActivity. toggle is also used by
 * SetBadgesActivityTest to flip a switch before it opens another screen.
 */
package com.ixtelix.ui.activities.settings;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.services.NotificationToggleService;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.MoreActivity;
import com.ixtelix.ui.customviews.CustomConstraintLayout;
import com.ixtelix.ui.customviews.CustomConstraintLayoutTest;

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
        // Finds the switch by a view tag equal to the preference key's resource id, so each switch
        // must be tagged with its int key; findViewWithTag compares with equals, so the boxed int
        // matches an Integer tag of the same value. The 300 ms of idle lets the change take
        // effect.
        settings.getWindow().getDecorView().findViewWithTag(key).performClick();
        Home.idle(300);
    }

    @Test
    public void opensFromMenuAndHomeEntryAndEachEntryOpensItsScreen() throws Exception {
        MainActivity home = Home.start().get();
        // The Menu key is sent as a full down and up pair, as a real key press would be.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertNotNull("Menu opens Settings", Home.next(SettingsActivity.class));

        assertTrue(Home.click(home.getWindow().getDecorView(), home.getString(R.string.appBeSettings)));
        Intent opened = Home.next(SettingsActivity.class);
        assertNotNull("the home entry opens Settings", opened);
        SettingsActivity settings = Home.<SettingsActivity>open(opened).get();

        // entries and screens are paired by index: each entry's text is clicked in turn, and the
        // next started activity of the matching class is expected.
        int[] entries = {R.string.settings_entry_edit_mode, R.string.settings_entry_badges, R.string.settings_entry_grid,
                R.string.settings_entry_scrolling, R.string.settings_entry_feedback};
        Class<?>[] screens = {EditModeActivity.class, SetBadgesActivity.class, SetGridActivity.class,
                SetScrollingActivity.class, FeedbackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Every entry is clicked on the same settings screen; Home.next passes over any other
            // activity starts queued in between.
            assertTrue(Home.click(settings.getWindow().getDecorView(), settings.getString(entries[i])));
            Intent screen = Home.next(screens[i]);
            assertNotNull(screens[i].getSimpleName(), screen);
            // Building each screen from its intent and finding its toolbar shows that the intent
            // is enough to open that screen.
            assertNotNull(Home.open(screen).get().findViewById(R.id.toolbar));
        }
    }

    @Test
    public void notificationSwitchOffRemovesTheToggleNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Home.start();
        // Home.start is expected to have asked for NotificationToggleService; the intent it queued
        // is used below to create and start the service.
        Intent started = Home.nextService(NotificationToggleService.class);
        // the host runs the service the home asked for
        ServiceController<NotificationToggleService> service = Robolectric.buildService(NotificationToggleService.class, started).create().startCommand(0, 1);
        // Lists the service as running with the shadow ActivityManager, so a query for running
        // services finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationToggleService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once started, the service has posted a notification under id 1314.
        assertNotNull(shadowOf(notifications).getNotification(1314));

        SettingsActivity settings = settings();
        toggle(settings, R.string.key_notif);
        // The switch's stop request is only recorded, so the service is destroyed by hand before
        // the notification is checked.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NotificationToggleService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(1314));
    }

    @Test
    public void gestureSwitchOffStopsTheGesture() throws Exception {
        MainActivity home = Home.start().get();
        CustomConstraintLayout root = home.findViewById(R.id.content_frame);
        // Swipes with two fingers from y 200 down by 0.6 of the grid height.
        CustomConstraintLayoutTest.swipe(root, 2, 200, 200 + 0.6f * AppGridLayout.getGridHeight());
        assertNotNull("two fingers down open More", Home.next(MoreActivity.class));

        SettingsActivity settings = settings();
        toggle(settings, R.string.key_g1);
        // Settings is finished, and the same root view is swiped again.
        settings.finish();
        CustomConstraintLayoutTest.swipe(root, 2, 200, 200 + 0.6f * AppGridLayout.getGridHeight());
        // The first swipe's MoreActivity start was already drained by the earlier next call, so a
        // null here means the second swipe queued none.
        assertNull(Home.next(MoreActivity.class));
    }
}
