package com.ixtelix.events;

/** Posted on EventBus; carries no data. */
public class DataChangedEvent {
}
