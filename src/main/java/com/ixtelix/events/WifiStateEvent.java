package com.ixtelix.events;

/** Posted on EventBus when the radio is switched; state is true when it is on. */
public class WifiStateEvent {

    public final boolean state;

    public WifiStateEvent(boolean state) {
        this.state = state;
    }
}
