// Stand-in for the AppsFlyer SDK under its obfuscated name (AppsFlyerLib): records events, sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class e {

    private static final e INSTANCE = new e();

    /** getInstance() */
    public static e a() {
        return INSTANCE;
    }

    /** trackEvent(Context, String, Map): recorded with AppsFlyerLib's events. */
    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }
}
