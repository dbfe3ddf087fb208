/*
 * Reacts to Wi-Fi broadcasts in two independent steps. It posts WifiStateEvent(true or false) when
 * the radio is enabled or disabled, and it flushes pending analytics whenever the active network
 * is Wi-Fi. An enable broadcast that arrives while already on Wi-Fi can therefore call
 * sendPendingEvents twice.
 */
package com.ixtelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ixtelix.events.WifiStateEvent;
import com.ixtelix.helpers.analytics.AnalyticsTracker;
import com.ixtelix.helpers.app.logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class WifiStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        String action = intent.getAction();
        try {
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    EventBus.getDefault().post(new WifiStateEvent(true));
                    AnalyticsTracker.sendPendingEvents();

                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED)
                    EventBus.getDefault().post(new WifiStateEvent(false));
            }
        } catch (NoClassDefFoundError npe) {
            // A NoClassDefFoundError while posting is only logged, so the connectivity check below
            // still runs.
            Logger.error("WifiStateReceiver - >>>>> NoClassDefFoundError (WifiStateEvent)");
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection, and non-Wi-Fi networks do not flush events
        // here.
        if (activeNetwork != null)
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                AnalyticsTracker.sendPendingEvents();
    }
}
