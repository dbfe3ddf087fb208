/*
 * Turns system Bluetooth state broadcasts into EventBus events: BluetoothStateEvent(true) when the
 * adapter is on and false when it is off. The turning-on and turning-off states are only logged,
 * so subscribers see just the two settled states.
 */
package com.ixtelix.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtelix.events.BluetoothStateEvent;
import com.ixtelix.helpers.app.logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra falls back to BluetoothAdapter.ERROR, which matches no case, so
            // nothing is posted.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Logger.debug("Bluetooth off");
                    EventBus.getDefault().post(new BluetoothStateEvent(false));
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.debug("Turning Bluetooth off...");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Logger.debug("Bluetooth on");
                    EventBus.getDefault().post(new BluetoothStateEvent(true));
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.debug("Turning Bluetooth on...");
                    break;
            }
        }
    }
}
