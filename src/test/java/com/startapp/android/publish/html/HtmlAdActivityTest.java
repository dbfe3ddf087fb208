/*
 * Drives the html ad screens under Robolectric with a paused main looper, so work the activities
 * post runs only when the test idles the looper. The interstitial gets its page and mode through
 * intent extras, and its page-finished callback is fired by hand before its WebView is checked.
 */
package com.startapp.android.publish.html;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HtmlAdActivityTest {

    /** An interstitial loads its page, tells it the mode once loaded, turns transparent and ignores back; the others close on back. */
    @Test
    public void interstitialShowsItsPageOthersCloseOnBack() {
        // Keeps frame callbacks from running until the clock is advanced, so nothing queued by the
        // activity happens before idleFor below.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                .putExtra("htmlSrc", "ad.html").putExtra("mode", "interstitial");
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        WebView page = ad.webView;
        assertEquals("file:///android_asset/ad.html", shadowOf(page).getLastLoadedUrl());
        // Robolectric loads no real page, so the client's callback is invoked directly with the
        // URL just loaded to make the activity send the mode call.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/ad.html");
        assertEquals("javascript:gClientInterface.setMode('interstitial')", shadowOf(page).getLastLoadedUrl());
        // Advancing the paused looper one second runs the work the activity posted or delayed up
        // to then, before the background colour is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.TRANSPARENT, shadowOf(page).getBackgroundColor());
        ad.onBackPressed();
        assertFalse(ad.isFinishing());

        // This screen gets the page extra but no mode, and the overlay screen below gets no
        // extras; both must finish on back.
        HtmlAdActivity html = Robolectric.buildActivity(HtmlAdActivity.class, new Intent().putExtra("htmlSrc", "ad.html")).setup().get();
        html.onBackPressed();
        assertTrue(html.isFinishing());
        OverlayAdActivity overlay = Robolectric.buildActivity(OverlayAdActivity.class).setup().get();
        overlay.onBackPressed();
        assertTrue(overlay.isFinishing());
    }
}
