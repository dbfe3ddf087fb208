// Stand-in for Fabric Answers: records the custom events it is given (for tests to read), sends nothing.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {

    public static final List<CustomEvent> events = Collections.synchronizedList(new ArrayList<>());

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
