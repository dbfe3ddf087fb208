// Stand-in for the Crashlytics SDK: records what it is given (for tests to read), sends nothing.
// Includes the obfuscated names the app calls: a(String, String), a(Throwable), e().c.a(String).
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

    /** core (CrashlyticsCore) */
    public final Core c = new Core();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setFloat(String key, float value) {
        keys.put(key, String.valueOf(value));
    }

    /** setString(String, String) */
    public static void a(String key, String value) {
        setString(key, value);
    }

    /** logException(Throwable) */
    public static void a(Throwable throwable) {
        exceptions.add(throwable);
    }

    /** getInstance() */
    public static Crashlytics e() {
        return INSTANCE;
    }

    public static class Core {

        /** log(String) */
        public void a(String message) {
            logs.add(message);
        }
    }
}
