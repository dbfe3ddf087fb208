/*
 * Mirrors screen-on and screen-off broadcasts into the static MyApplication.isScreenOn flag. Each
 * screen-off also counts one session through LauncherUtils.trackSessions, so that counter advances
 * once per screen-off.
 */
package com.ixtelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtelix.MyApplication;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.LauncherUtils;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            MyApplication.isScreenOn = true;
            Logger.debug("SCREEN ON");
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            MyApplication.isScreenOn = false;
            Logger.debug("SCREEN OFF");
            LauncherUtils.trackSessions();

        }
    }

}
