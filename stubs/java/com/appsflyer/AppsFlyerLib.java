// Stand-in for the AppsFlyer SDK: records the events it is given (for tests to read), sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** Every tracked event name, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only the name is kept; the real SDK also reports eventValues.
        events.add(eventName);
    }
}
