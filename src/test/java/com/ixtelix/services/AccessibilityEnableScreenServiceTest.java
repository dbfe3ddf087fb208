/*
 * Checks that opening notification access starts the listener settings screen and
 * AccessibilityEnableScreenService. Creating that service then attaches the help banner as the
 * application's overlay view in the window manager, and LauncherUtils.removeOverlay both detaches
 * it and clears the application's reference.
 */
package com.ixtelix.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.BadgeHelper;
import com.ixtelix.helpers.utils.LauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help banner shown over the notification-access settings while the user turns access on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccessibilityEnableScreenServiceTest {

    @Test
    public void openingNotificationAccessShowsTheHelpOverlayWhichHomeRemoves() {
        Application app = RuntimeEnvironment.getApplication();
        BadgeHelper.openNotificationAccess(app);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        Intent started;
        // Other services may be started first, so started services are popped until this service's
        // intent comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!AccessibilityEnableScreenService.class.getName().equals(started.getComponent().getClassName()));

        // The service is built with the very intent that was started; create alone puts the banner
        // up, and no start command is delivered.
        Robolectric.buildService(AccessibilityEnableScreenService.class, started).create();
        View overlay = ((MyApplication) app).getOverlayView();
        assertEquals(R.id.banner_help_notification, overlay.getId());
        // The shadow window manager lists the views added to it, so membership shows that the
        // banner is really attached and not merely stored.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(overlay));

        // Back on home (MainActivity.onRestart) the banner goes.
        LauncherUtils.removeOverlay(app);
        // Removing the overlay has to clear the application's reference as well as the window, so
        // both are checked.
        assertNull(((MyApplication) app).getOverlayView());
        assertTrue(!windows.getViews().contains(overlay));
    }
}
