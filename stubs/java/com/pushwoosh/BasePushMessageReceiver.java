// Stand-in for the Pushwoosh SDK (BasePushMessageReceiver): no push service here; a broadcast sent
// to the app's receiver (e.g. by a test) is handed to onMessageReceive as Pushwoosh would.
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceive(intent);
    }

    protected abstract void onMessageReceive(Intent intent);
}
