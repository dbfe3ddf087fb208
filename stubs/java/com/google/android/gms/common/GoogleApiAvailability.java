// Stand-in for Google Play services (GoogleApiAvailability): answers as a device with Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always 0 (ConnectionResult.SUCCESS). */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
