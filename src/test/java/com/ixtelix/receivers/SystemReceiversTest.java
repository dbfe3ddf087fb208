/*
 * Sends system broadcasts through the real application under a paused main looper and checks what
 * the receivers do. It covers session counting on screen on and off, storing the campaign from the
 * install referrer, and refreshing the home calendar cell when the date changes. Every broadcast
 * goes through send, which idles the looper so receivers run before the assertions. The date test
 * brings up home through PackageChangesReceiverTest.startHome.
 */
package com.ixtelix.receivers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broadcasts the system sends: screen on/off, the Play install referrer, date changes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // In PAUSED looper mode a broadcast is delivered only when the main looper runs, so idling
        // 50 ms runs the receiver and anything it posts within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void screenOffCountsSessionsAndReportsTheThirtiethOnce() {
        String thirty = app.getString(R.string.thirty_sessions_key);
        // 29 on/off pairs leave the count one short of thirty, so the event must not be in
        // AppsFlyerLib.events yet.
        for (int i = 0; i < 29; i++) {
            send(new Intent(Intent.ACTION_SCREEN_ON));
            send(new Intent(Intent.ACTION_SCREEN_OFF));
        }
        assertFalse(MyApplication.isScreenOn);
        assertEquals(0, Collections.frequency(AppsFlyerLib.events, thirty));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(MyApplication.isScreenOn);
        // One more screen-on and then three screen-offs. An event frequency of exactly 1 shows
        // that the thirtieth session is reported once and that the extra screen-offs do not report
        // it again.
        for (int i = 0; i < 3; i++) send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(1, Collections.frequency(AppsFlyerLib.events, thirty));
    }

    @Test
    public void installReferrerStoresItsCampaign() {
        // The referrer extra is a query string with several parameters, and only the pid value is
        // expected in the stored preference.
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads&pid=summer_sale&c=7"));
        assertEquals("summer_sale", PreferenceStore.getStringPreference(R.string.key_referrer, null));
    }

    private static TextView dayOfCalendarCell(View v) {
        if (v.getId() == R.id.item_app_day) return (TextView) v;
        // the last one: the page's live list is drawn over the one it replaced
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            TextView found = dayOfCalendarCell(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void dateChangeRefreshesTheCalendarCell() throws Exception {
        MainActivity home = PackageChangesReceiverTest.startHome().get();
        TextView day = dayOfCalendarCell(home.getWindow().getDecorView());
        assertNotNull("home shows the calendar cell", day);
        String today = day.getText().toString();
        // Overwriting the text with a marker proves that the later value comes from a refresh and
        // not from an untouched view.
        day.setText("yesterday");
        send(new Intent(Intent.ACTION_DATE_CHANGED));
        // The extra 500 ms lets refresh work posted by the receiver finish past the 50 ms that
        // send idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The cell is looked up again because the refreshed list may hold a new TextView in place
        // of the old one.
        day = dayOfCalendarCell(home.getWindow().getDecorView());
        assertNotEquals("yesterday", day.getText().toString());
        assertEquals(today, day.getText().toString());
    }
}
