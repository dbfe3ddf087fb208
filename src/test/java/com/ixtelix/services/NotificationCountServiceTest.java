/*
 * Drives the notification listener against a live home screen and reads the badge of a one-app
 * cell. The test turns badges on, marks the package as selected, and rebuilds home so the new
 * settings take effect. It then grants listener access through secure settings and binds the
 * service. Finally it posts and removes one notification, checking the badge text and visibility
 * after each step. settle pumps the main looper in rounds with short real sleeps between them.
 */
package com.ixtelix.services;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.receivers.PackageChangesReceiverTest;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.holders.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Badge counts on home cells from the notifications the listener sees once access is granted. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationCountServiceTest {

    private static TextView badgeOf(View v, String pkg) {
        // Cells keep their holder as a view tag. Only a holder whose group has exactly one item,
        // with that package, matches, so folders that also contain the package are skipped.
        Object tag = v.getTag(R.string.tagViewHolder);
        if (tag instanceof BaseViewHolder && ((BaseViewHolder) tag).itemGroup != null
                && ((BaseViewHolder) tag).itemGroup.items.size() == 1
                && pkg.equals(((BaseViewHolder) tag).itemGroup.items.get(0).packageName)) {
            return (TextView) v.findViewById(R.id.badge_count_container);
        }
        // Otherwise the search goes depth first through the children and the first match wins; for
        // a leaf view the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = badgeOf(((ViewGroup) v).getChildAt(i), pkg);
            if (found != null) return found;
        }
        return null;
    }

    private static void settle() throws Exception {
        // Twenty rounds of a 30 ms sleep and 100 ms of looper time: about 0.6 s of wall time and 2
        // s of looper time in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void postedAndRemovedNotificationsUpdateTheHomeBadges() throws Exception {
        ActivityController<MainActivity> controller = PackageChangesReceiverTest.startHome();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Badges on and WhatsApp's chosen (SetBadgesActivity); home opens again.
        PreferenceStore.setPreference(R.string.key_badges, true);
        PackageChangesReceiverTest.find(app.getPages(), "com.whatsapp").selected = true;
        // Home is torn down and rebuilt with the same intent, so the new activity reads the
        // changed badge setting and selection.
        controller.pause().stop().destroy();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup().get();
        settle();
        // The user grants notification access; the system then binds the listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(home, NotificationCountService.class).flattenToString());
        NotificationCountService listener = Robolectric.buildService(NotificationCountService.class).create().bind().get();

        TextView badge = null;
        // The cell may be on any page, so pages are selected one at a time, up to eight or the
        // adapter's count, until the badge is found.
        for (int page = 0; badge == null && page < Math.min(8, home.viewPager.getAdapter().getCount()); page++) {
            home.viewPager.setCurrentItem(page, false);
            settle();
            badge = badgeOf(home.getWindow().getDecorView(), "com.whatsapp");
        }
        assertNotNull("WhatsApp's cell is on a home page", badge);
        // With no notifications posted yet, the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());

        Notification message = new Notification.Builder(home, "chats").setContentTitle("Hi").build();
        // Adding the notification to the shadow makes getActiveNotifications return it; the test
        // then calls onNotificationPosted itself.
        String key = shadowOf(listener).addActiveNotification("com.whatsapp", 7, message);
        StatusBarNotification posted = listener.getActiveNotifications()[0];
        listener.onNotificationPosted(posted);
        settle();
        badge = badgeOf(home.getWindow().getDecorView(), "com.whatsapp");
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Cancelling first empties the active list, so anything recounted after
        // onNotificationRemoved sees no notifications and the badge must hide.
        listener.cancelNotification(key);
        listener.onNotificationRemoved(posted);
        settle();
        assertEquals(View.GONE, badgeOf(home.getWindow().getDecorView(), "com.whatsapp").getVisibility());
    }
}
