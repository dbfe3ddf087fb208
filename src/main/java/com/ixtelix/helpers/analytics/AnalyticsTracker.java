package com.ixtelix.helpers.analytics;

import com.flurry.android.FlurryAgent;
import com.ixtelix.MyApplication;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Usage events as JSON texts. They wait in the preferences until sendPendingEvents, which runs
 * when the device is on Wi-Fi, hands them to the analytics service.
 */
public class AnalyticsTracker {

    private static final String KEY_PENDING = "pending_events";

    public static synchronized void trackEvent(String jsonEvent) {
        JSONArray pending = readPending();
        pending.put(jsonEvent);
        PreferenceStore.setPreferenceByKey(KEY_PENDING, pending.toString());
        Logger.debug("AnalyticsTracker queued: " + jsonEvent);
    }

    public static void trackLaunch(String packageName) {
        trackEvent(packageEvent("App Launched", packageName));
    }

    public static void trackAppClick(String packageName) {
        trackEvent(packageEvent("App Clicked", packageName));
    }

    public static synchronized void sendPendingEvents() {
        JSONArray pending = readPending();
        for (int i = 0; i < pending.length(); i++) {
            FlurryAgent.logEvent(pending.optString(i));
        }
        PreferenceStore.removePreferenceByKey(KEY_PENDING);
        Logger.debug("AnalyticsTracker sent: " + pending.length());
    }

    private static String packageEvent(String name, String packageName) {
        return "{\"AdvertisingID\":\n\"" + MyApplication.advertisingId + "\",\n\"" + name + "\":[\"" + packageName + "\"]}";
    }

    private static JSONArray readPending() {
        try {
            return new JSONArray(PreferenceStore.getStringPreferenceByKey(KEY_PENDING, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
