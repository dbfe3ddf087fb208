package com.ixtelix.helpers;

import android.content.res.Resources;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.flurry.android.FlurryAgent;

/**
 * Static helpers that hand app events to the analytics services.
 */
public class Analytics {

    /**
     * state 1 starts a timed Flurry event, state 0 ends the event of that name.
     */
    public static void trackFlurryEvent(String eventName, int state) {
        Logger.debug("Flurry event " + eventName + " state " + state);
        if (state == 1) {
            FlurryAgent.logEvent(eventName, true);
        } else {
            FlurryAgent.endTimedEvent(eventName);
        }
    }

    // A search the user sent from the in-app store to Google Play.
    public static void trackSearch(String query) {
        Logger.debug("Search " + query);
        FlurryAgent.logEvent("search: " + query);
    }

    public static void trackCustomEvent(String eventName) {
        Logger.debug("Custom event " + eventName);
        FlurryAgent.logEvent(eventName);
    }

    /**
     * Logs the chosen edit-mode animation under the screen title, e.g. "Edit animation - Jump".
     */
    public static void trackAnimationEvent(String title, int animationIndex, Resources res) {
        int[] names = {R.string.edit_mode_wobble, R.string.edit_mode_jump, R.string.edit_mode_tilt, R.string.edit_mode_dance};
        String name = animationIndex >= 0 && animationIndex < names.length ? res.getString(names[animationIndex]) : String.valueOf(animationIndex);
        trackCustomEvent(title + " - " + name);
    }
}
