// Stand-in for the StartApp SDK (StartAppSDK): initialises nothing; the stand-in needs no account.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
