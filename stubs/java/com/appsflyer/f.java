// Stand-in for the AppsFlyer SDK under its obfuscated name (AppsFlyerProperties). No install referrer
// is ever received here, so the referrer is null unless a test sets one.
package com.appsflyer;

import android.content.Context;

public class f {

    private static final f INSTANCE = new f();
    private static String referrer;

    /** For tests: the install referrer AppsFlyer would report. */
    public static void setReferrer(String value) {
        referrer = value;
    }

    /** getInstance() */
    public static f a() {
        return INSTANCE;
    }

    /** getReferrer(Context) */
    public String a(Context context) {
        return referrer;
    }
}
