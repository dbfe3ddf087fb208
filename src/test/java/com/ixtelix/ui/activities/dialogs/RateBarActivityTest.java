/*
 * Two tests open RateBarActivity and press one button each. Five stars starts a view intent for
 * the store page, finishes the prompt and stores a flag that stops later prompts. Dislike starts
 * FeedbackActivity and finishes the prompt.
 */
package com.ixtelix.ui.activities.dialogs;

import android.content.Intent;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.settings.FeedbackActivity;
import com.ixtelix.ui.activities.settings.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RateBarActivityTest {

    private static RateBarActivity prompt() throws Exception {
        // Every test goes through this helper, so the Choreographer is always paused before the
        // prompt is built.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        return Home.<RateBarActivity>open(new Intent(RuntimeEnvironment.getApplication(), RateBarActivity.class)).get();
    }

    @Test
    public void fiveStarsOpensTheStorePage() throws Exception {
        RateBarActivity prompt = prompt();
        prompt.findViewById(R.id.fiveStarsButton).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is checked in full as the intent's data.
        assertEquals("market://details?id=com.ixtelix", store.getDataString());
        assertTrue(prompt.isFinishing());
        // Rating sets the don't-rate preference, which is what ends further prompts.
        assertTrue("no more prompts", PreferenceStore.getBooleanPreference(R.string.key_dont_do_rate, false));
    }

    @Test
    public void dislikeOpensFeedback() throws Exception {
        RateBarActivity prompt = prompt();
        prompt.findViewById(R.id.dislikeButton).performClick();
        assertNotNull(Home.next(FeedbackActivity.class));
        assertTrue(prompt.isFinishing());
    }
}
