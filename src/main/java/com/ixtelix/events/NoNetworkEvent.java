package com.ixtelix.events;

/** Posted on EventBus when a request could not run for lack of network; type tells which one. */
public class NoNetworkEvent {

    public final int type;

    public NoNetworkEvent(int type) {
        this.type = type;
    }
}
