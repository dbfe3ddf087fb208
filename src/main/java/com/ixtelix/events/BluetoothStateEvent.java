package com.ixtelix.events;

/** Posted on EventBus when the radio is switched; state is true when it is on. */
public class BluetoothStateEvent {

    public final boolean state;

    public BluetoothStateEvent(boolean state) {
        this.state = state;
    }
}
