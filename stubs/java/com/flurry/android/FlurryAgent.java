// Stand-in for the Flurry SDK: records the events it is given (for tests to read), sends nothing.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlurryAgent {

    /** Every logged event name, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Timed events started and not yet ended. */
    public static final Set<String> openTimedEvents = Collections.synchronizedSet(new HashSet<>());

    public static void logEvent(String eventId) {
        events.add(eventId);
    }

    public static void logEvent(String eventId, boolean timed) {
        events.add(eventId);
        if (timed) {
            openTimedEvents.add(eventId);
        }
    }

    public static void endTimedEvent(String eventId) {
        openTimedEvents.remove(eventId);
    }
}
