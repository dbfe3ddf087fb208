// Stand-in for the AppsFlyer SDK (AppsFlyerProperties). No install referrer is ever received here, so the
// referrer is null unless a test sets one.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {

    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();
    private static String referrer;

    /** For tests: the install referrer AppsFlyer would report. */
    public static void setReferrer(String value) {
        referrer = value;
    }

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public String getReferrer(Context context) {
        return referrer;
    }
}
