/*
 * Drives FacebookActivity twice under a paused main looper. With no test ad loaded, the screen is
 * expected to finish on its own. After a test ad is set, it is expected to stay open and show the
 * ad's title and action text, and closing it must return RESULT_OK.
 */
package com.ixtelix.ui.activities;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.ixtelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FacebookActivityTest {

    /** Without an ad the screen closes after 1.5 s; with one it shows it and stays until closed (RESULT_OK). */
    @Test
    public void showsTheAdOrClosesWithoutOne() {
        // Frame callbacks are paused, so only the explicit idleFor calls move the screen forward.
        ShadowChoreographer.setPaused(true);
        FacebookActivity empty = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // 1600 ms is just past the 1.5 s the empty screen waits before finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(empty.isFinishing());

        // The ad is set only after the first screen has run, so the first screen saw no ad and the
        // second one finds it during setup.
        NativeAd.setTestAd("Gem Quest", "Match the gems", "Install", "http://127.0.0.1:8089/images/app-notes.png");
        FacebookActivity ad = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(ad.isFinishing());
        assertEquals("Gem Quest", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // closeBanner takes a View; passing null means the close must not depend on which view was
        // clicked.
        ad.closeBanner(null);
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }
}
