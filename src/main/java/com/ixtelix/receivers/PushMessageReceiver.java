/*
 * Receives push messages, logs the JSON payload from the "pw_data_json_string" extra and hands it
 * to PushNotification with the application context. A JSONException from that handling is printed
 * and the message dropped.
 */
package com.ixtelix.receivers;

import android.content.Intent;

import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.PushNotification;
import com.pushwoosh.BasePushMessageReceiver;

public class PushMessageReceiver extends BasePushMessageReceiver {
    @Override
    protected void onMessageReceive(Intent intent) {
        Logger.log("*******", intent.getExtras().getString("pw_data_json_string"));
        try {
            PushNotification.handlePushData(intent.getExtras().getString("pw_data_json_string"), AppContext.getInstance().getContext());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }
}
