/*
 * One test follows both legal links from the loading screen. It collects the URLSpans in the terms
 * text and clicks each in turn. It resolves the started intent through the package manager to show
 * it reaches WebViewActivity, builds that activity from the same intent, and checks the exact URL
 * the WebView loaded and the analytics event the click recorded.
 */
package com.ixtelix.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixtelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebViewActivityTest {

    /** The loading screen's terms and privacy links open WebViewActivity, which loads each page (no stray space in the address). */
    @Test
    public void loadingScreenLinksOpenTermsAndPrivacy() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Two seconds of looper time let the loading screen finish setting up its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView terms = loading.findViewById(R.id.init_terms_text);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), URLSpan.class);
        String[] pages = {"http://app-site.example/terms-of-service/", "http://app-site.example/privacy-policy/"};
        String[] events = {app.getString(R.string.terms_event), app.getString(R.string.pp_event)};
        // Exactly two links, in text order terms then privacy, matching the order of pages and
        // events.
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            Intent view = shadowOf(loading).getNextStartedActivity();
            // Resolving against the manifest shows the link opens this app's WebViewActivity
            // rather than an outside viewer.
            ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
            assertEquals(WebViewActivity.class.getName(), target.activityInfo.name);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
            // An exact string comparison, so a stray space in the address fails the test.
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            assertTrue(FlurryAgent.events.contains(events[i]));
        }
    }
}
