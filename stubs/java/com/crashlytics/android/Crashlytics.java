// Stand-in for the Crashlytics SDK: records what it is given (for tests to read), sends nothing.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    public static final Map<String, String> keys = Collections.synchronizedMap(new HashMap<>());
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Core core = new Core();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setFloat(String key, float value) {
        keys.put(key, String.valueOf(value));
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    /** CrashlyticsCore */
    public static class Core {

        public void log(String message) {
            logs.add(message);
        }
    }
}
