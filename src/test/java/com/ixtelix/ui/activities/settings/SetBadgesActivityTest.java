/*
 * Checks the badge settings screen's two permission paths. Turning on the Messages badge asks for
 * READ_SMS through PermissionsActivity, and the badge is on once that request is granted. An app
 * badge such as Chrome instead opens the notification-listener settings, and it stays off until
 * NotificationCountService is an enabled listener.
 */
package com.ixtelix.ui.activities.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.services.NotificationCountService;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SetBadgesActivityTest {

    private static SetBadgesActivity badges() throws Exception {
        return Home.<SetBadgesActivity>open(new Intent(RuntimeEnvironment.getApplication(), SetBadgesActivity.class)).get();
    }

    /**
     * Finds the row by its visible app name and takes the checkbox from the label's parent, so the
     * label and its checkbox must be siblings. The app must be on screen; otherwise find returns
     * null and this throws.
     */
    private static CheckBox box(Activity screen, String app) {
        return ((View) Home.find(screen.getWindow().getDecorView(), app).getParent()).findViewById(R.id.checkbox);
    }

    @Test
    public void messagesBadgeAsksForSmsAndTurnsOnOnceGranted() throws Exception {
        ActivityController<MainActivity> home = Home.start();
        SettingsActivity settings = Home.<SettingsActivity>open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).get();
        SettingsActivityTest.toggle(settings, R.string.key_badges);
        // The badges switch is flipped in the main settings, and the home screen is stopped,
        // before the badge screen opens.
        home.pause().stop();

        SetBadgesActivity screen = badges();
        box(screen, "Messages").performClick();
        // The checkbox click only queues an activity start; Home.next picks the
        // PermissionsActivity intent out of the queue, and the test then opens that activity by
        // hand.
        Intent ask = Home.next(PermissionsActivity.class);
        assertNotNull("READ_SMS is asked for", ask);
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, ask.getStringArrayExtra("com.ixtelix.EXTRA_PERMISSIONS"));
        PermissionsActivity prompt = Home.<PermissionsActivity>open(ask).get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // The grant has to come before the result callback, so that any permission check inside
        // the callback sees READ_SMS as granted; the callback is fed the same request code and
        // permissions the prompt asked with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        // The prompt's OK result is handed back to the badge screen by hand, followed by onResume,
        // and the checkbox is read only after 300 ms of idle.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        screen.onResume();
        Home.idle(300);
        assertTrue("Messages badge on", box(screen, "Messages").isChecked());
        // Turning the badge on also sets MainActivity's static needsRecreate flag.
        assertTrue(MainActivity.needsRecreate);
    }

    @Test
    public void appBadgeNeedsNotificationAccess() throws Exception {
        Home.start();
        ActivityController<SetBadgesActivity> c = Home.open(new Intent(RuntimeEnvironment.getApplication(), SetBadgesActivity.class));
        box(c.get(), "Chrome").performClick();
        // Without notification access, tapping an app's checkbox opens the listener settings
        // screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened.getAction());
        // Going through stop, restart and resume plays out a return from the system settings
        // screen with access still missing.
        c.pause().stop().restart();
        c.resume();
        Home.idle(300);
        assertFalse("still off without access", box(c.get(), "Chrome").isChecked());

        // Grants listener access the way the system records it: the enabled_notification_listeners
        // secure setting holds the flattened component name of NotificationCountService.
        Settings.Secure.putString(c.get().getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(c.get(), NotificationCountService.class).flattenToString());
        box(c.get(), "Chrome").performClick();
        // A pause and resume lets the screen read the access state again before the checkbox is
        // checked.
        c.pause().resume();
        Home.idle(300);
        assertTrue(box(c.get(), "Chrome").isChecked());
    }
}
