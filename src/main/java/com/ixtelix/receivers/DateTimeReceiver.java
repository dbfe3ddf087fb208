/*
 * Turns each date, time or time-zone broadcast into a DataChangedEvent on the default EventBus,
 * logging the action first. The event carries nothing about which change happened.
 */
package com.ixtelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtelix.events.DataChangedEvent;
import com.ixtelix.helpers.app.logging.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by MainActivity for date, time and time-zone changes; the calendar cell redraws on
 * the DataChangedEvent it posts.
 */
public class DateTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("DateTimeReceiver: " + intent.getAction());
        EventBus.getDefault().post(new DataChangedEvent());
    }
}
