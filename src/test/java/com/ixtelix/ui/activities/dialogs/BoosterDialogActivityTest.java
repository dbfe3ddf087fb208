/*
 * One test runs the home booster twice and checks the rating prompt that follows. Simulated memory
 * info sets available memory before and after the tap, and BoosterDialogActivity shows the
 * difference. boost() closes the dialog through its full lifecycle and returns the next
 * RateBarActivity intent, or null when none is started. The test sets an installation time seven
 * hours back before the first boost.
 */
package com.ixtelix.ui.activities.dialogs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.settings.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BoosterDialogActivityTest {

    private static void memory(long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting left by 20 turns megabytes into bytes; for example, 1000 << 20 is 1,048,576,000
        // bytes.
        info.totalMem = 4096L << 20;
        info.availMem = availMb << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Taps the home booster cell; the system frees 300 MB; the dialog shows it and is closed. */
    private static Intent boost(MainActivity home) throws Exception {
        // 1000 MB are free before the tap and 1300 MB after it, so the dialog reports 1300 − 1000
        // = 300.
        memory(1000);
        assertTrue(Home.click(home.findViewById(R.id.container_view_pager), home.getString(R.string.appBooster)));
        memory(1300);
        Home.idle(1000);
        Intent dialog = Home.next(BoosterDialogActivity.class);
        assertNotNull(dialog);
        ActivityController<BoosterDialogActivity> c = Home.open(dialog);
        // The freed amount is shown with a trailing space.
        assertEquals("300 ", ((TextView) c.get().findViewById(R.id.text_view_freed_ram)).getText().toString());
        // Lets the dialog's timed work finish before its close button is pressed.
        Home.idle(4500);
        c.get().findViewById(R.id.helper_x).performClick();
        assertTrue(c.get().isFinishing());
        // The full teardown comes before the check, so any activity started on close has been
        // recorded.
        c.pause().stop().destroy();
        return Home.next(RateBarActivity.class);
    }

    @Test
    public void boosterShowsTheFreedMemoryAndTheSecondBoostAsksForARating() throws Exception {
        MainActivity home = Home.start().get();
        PreferenceStore.setPreference(R.string.key_time_of_installation, System.currentTimeMillis() - 7 * 3600 * 1000L);
        // The first boost starts no prompt; only the second one does.
        assertNull("no prompt after the first boost", boost(home));
        Intent rate = boost(home);
        assertNotNull(rate);
        // The rating intent carries the freed amount, with spaces around it, in the fromBooster
        // extra.
        assertTrue(rate.getStringExtra("fromBooster").contains(" 300 "));
        RateBarActivity prompt = Home.<RateBarActivity>open(rate).get();
        assertTrue(((TextView) prompt.findViewById(R.id.rateBarTitle)).getText().toString().contains("300"));
    }
}
