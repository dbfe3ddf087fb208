/*
 * Sends push payloads three ways: the Parse receive broadcast, the
 * "com.ixtelix.action.PUSH_MESSAGE_RECEIVE" broadcast, or PushNotification.showNotification
 * directly. It waits for notification 1315, taps its content intent and checks which activity
 * starts and which extra carries "obj42". A payload for the current hour shows at once, and one
 * for a later hour waits until looper time reaches it. opt picks the screen.
 */
package com.ixtelix.helpers.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixtelix.R;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.ThemeLandingActivity;
import com.ixtelix.ui.activities.WallPaperActivity;
import com.ixtelix.ui.onlinegames.OnlineGamesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Parse and Pushwoosh pushes: shown at once or at their hour; a tap opens the screen the payload names. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushNotificationTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The payload's title1 is expected as the notification title, b is an image URL, putExtra is
     * the id handed to the opened screen, and opt names the target.
     */
    private static String payload(int hour, String opt) {
        return "{\"hour\":" + hour + ",\"title1\":\"New look\",\"content\":\"Try it\",\"b\":\"http://127.0.0.1:8089/images/news-red.png\","
                + "\"putExtra\":\"obj42\",\"opt\":\"" + opt + "\"}";
    }

    /** Waits for the image download, then taps the notification; returns the screen it opens. */
    private Intent tapShown() throws Exception {
        // Polls up to 100 rounds of 50 ms sleep plus 50 ms looper time, since the notification
        // appears only after its image loads.
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(1315) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Notification shown = shadowOf(notifications).getNotification(1315);
        assertNotNull("notification shown", shown);
        assertEquals("New look", shown.extras.getString(Notification.EXTRA_TITLE));
        // Cancelling lets a later tapShown in the same test wait for a new notification 1315
        // instead of finding this one.
        notifications.cancel(1315);
        // Sending the PendingIntent starts the target activity, which the shadow application
        // records.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void parsePushForThisHourShowsNowAndOpensTheThemeLanding() throws Exception {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", payload(now, "theme")));
        Intent opened = tapShown();
        assertEquals(ThemeLandingActivity.class.getName(), opened.getComponent().getClassName());
        // The theme screen receives the putExtra value under "extraId".
        assertEquals("obj42", opened.getStringExtra("extraId"));
    }

    @Test
    public void pushwooshPushForALaterHourWaitsForItsHourThenOpensTheWallpaper() throws Exception {
        // Adding 3 wraps past midnight; at hour 22 the later hour is 1.
        int later = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        app.sendBroadcast(new Intent("com.ixtelix.action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", payload(later, "wallpaper")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(150));
        assertNull("not before its hour", shadowOf(notifications).getNotification(1315));
        // The two steps add up to 181 minutes, which passes the start of an hour three ahead from
        // any minute of the current hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Intent opened = tapShown();
        assertEquals(WallPaperActivity.class.getName(), opened.getComponent().getClassName());
        // The wallpaper screen receives the putExtra value under "parseObject".
        assertEquals("obj42", opened.getStringExtra("parseObject"));
        // After showing, the push that waited for its hour is no longer stored.
        assertNull("the stored push is used up", PreferenceStore.getStringPreference(R.string.push_message, null));
    }

    @Test
    public void gamesAndOtherPushesOpenGamesAndHome() throws Exception {
        // Called directly rather than through a broadcast; both taps use id 1315, which tapShown
        // cancels in between.
        PushNotification.showNotification(payload(0, "onlineGames"), app);
        assertEquals(OnlineGamesActivity.class.getName(), tapShown().getComponent().getClassName());
        PushNotification.showNotification(payload(0, "other"), app);
        assertEquals(MainActivity.class.getName(), tapShown().getComponent().getClassName());
    }
}
