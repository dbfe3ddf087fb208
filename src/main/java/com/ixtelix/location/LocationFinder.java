/*
 * Obtains one device location per request and delivers it through a LocationCallback.
 * requestLocation checks permissions, then tries the passive, network and GPS providers for a
 * recent, accurate cached fix. If none is found, it subscribes to live network and GPS updates and
 * arms a Handler timeout. The first non-zero update from either listener cancels the timeout,
 * reports the fix and unsubscribes both listeners; if the timeout fires first, it unsubscribes
 * both and reports null. The listeners and the timeout task use locationManager, timeoutHandler
 * and locationCallback, which only requestLocation assigns.
 */
package com.ixtelix.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;

public class LocationFinder {

    /**
     * Static and only ever set to true, so once a grant has been seen it stays recorded for every
     * instance in the process.
     */
    private static boolean hasFineLocationPermission;
    private static boolean hasCoarseLocationPermission;
    /**
     * Order matters: the first provider in this list with an acceptable cached fix wins, so
     * passive is preferred.
     */
    private String[] providerNames = new String[]{LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    /**
     * Static, so a value written by requestLocation is shared across instances; the delay itself
     * is computed from the method parameter.
     */
    private static int timeoutSeconds = 3;

    private LocationCallback locationCallback;
    private LocationManager locationManager;
    private Handler timeoutHandler;

    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.debug("onLocationChanged");

            // Fixes within one degree of 0,0 are ignored. The listener stays registered and the
            // timeout keeps running, so a later update or the network listener can still report.
            if (isZeroLocation(location)) {
                Logger.debug("GPS Location lat and lng are 0, checking another source");
                return;
            }

            // The timeout is cancelled before reporting so the callback does not fire a second
            // time with null.
            timeoutHandler.removeCallbacks(timeoutTask);

            locationCallback.onLocationFound(location);

            // Both listeners are removed so that no later update from either provider calls back
            // again.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Logger.debug("onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String s) {
            Logger.debug("onProviderDisabled");
        }

        @Override
        public void onProviderDisabled(String s) {
            Logger.debug("onProviderDisabled");
        }
    };

    private LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (isZeroLocation(location)) {
                Logger.debug("Network Location lat and lng are 0, checking another source");
                return;
            }

            timeoutHandler.removeCallbacks(timeoutTask);

            locationCallback.onLocationFound(location);

            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Runs on the Handler's thread after the delay. The callback's null argument means no location
     * was found in time.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            Logger.debug("Time out. Location not found. Return null");
            locationCallback.onLocationFound(null);
        }
    };

    /**
     * onLocationFound receives null when the timeout expires before any usable fix arrives.
     */
    public static abstract class LocationCallback {
        public abstract void onLocationFound(Location location);

        public abstract void onPermissionDenied();
    }

    public void requestLocation(int timeoutSeconds, LocationCallback locationCallback) {
        this.timeoutSeconds = timeoutSeconds;
        this.locationCallback = locationCallback;
        Context context = com.ixtelix.helpers.app.AppContext.getInstance().getContext();

        checkLocationPermissions();
        // Either permission is enough. With neither, only onPermissionDenied is called, and no
        // listener or timeout is set up.
        if (!hasCoarseLocationPermission && !hasFineLocationPermission) {
            this.locationCallback.onPermissionDenied();
            Logger.debug("onNoPermission");
            return;
        }

        // Must be assigned before isProviderEnabled runs, because that method queries this
        // manager.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        for (String provider : providerNames) {
            if (isProviderEnabled(provider)) {
                Logger.debug("Provider: " + provider + " is enabled");
                Location lastLocation = getLastKnownLocation(provider);
                if (lastLocation != null) {
                    Logger.debug("Last location exist");
                    // Age is truncated to whole minutes by integer division. For example,
                    // 5,399,000 ms gives 89 minutes and is accepted, while 5,400,000 ms gives 90
                    // and is rejected. Accuracy must also be under 1000.
                    if ((System.currentTimeMillis() - lastLocation.getTime()) / 1000 / 60 < 90
                            && lastLocation.getAccuracy() < 1000) {
                        Logger.debug("Last location is in bounds of threshold parameters");

                        // A near-zero cached fix is skipped and the loop moves on to the next
                        // provider.
                        if (!isZeroLocation(lastLocation)) {
                            // An accepted cached fix returns at once, without registering
                            // listeners or a timeout.
                            this.locationCallback.onLocationFound(lastLocation);
                            return;
                        }
                    } else {
                        Logger.debug("Last location isn't in bounds of threshold parameters");
                    }
                } else {
                    Logger.debug("Last location doesn't exist");
                }
            } else {
                Logger.debug("Provider: " + provider + "is disabled");
            }
        }

        if (isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // A minimum time and distance of 0 deliver every update, and the first usable one ends
            // the request.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }

        if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }

        // new Handler() binds to the calling thread's Looper, so requestLocation must run on a
        // thread that has one. If neither provider is enabled, only this timeout fires, and the
        // callback gets null.
        timeoutHandler = new Handler();
        // The timeout is given in seconds and converted to milliseconds, so 3 becomes 3000 ms.
        timeoutHandler.postDelayed(timeoutTask, timeoutSeconds * 1000);
    }

    /**
     * Checked against the application context. A RuntimeException is reported and leaves the flags
     * unchanged.
     */
    private void checkLocationPermissions() {
        Context context = com.ixtelix.helpers.app.AppContext.getInstance().getContext();
        try {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // These flags are only ever set to true, so a later denied result does not clear
                // them.
                hasFineLocationPermission = true;
                Logger.debug("PERMISSION_GRANTED: ACCESS_FINE_LOCATION");
            }

            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                hasCoarseLocationPermission = true;
                Logger.debug("PERMISSION_GRANTED: ACCESS_COARSE_LOCATION");
            }
        } catch (RuntimeException e) {
            CrashReporter.reportAndLog(e);
        }
    }

    @SuppressWarnings("MissingPermission")
    private boolean isProviderEnabled(String providerName) {
        boolean isEnabled = false;
        try {
            // Any exception, including a null manager, is swallowed and reported as disabled.
            isEnabled = locationManager.isProviderEnabled(providerName);
        } catch (Exception ignored) {
        }

        return isEnabled;
    }

    @SuppressWarnings("MissingPermission")
    private Location getLastKnownLocation(String providerName) {
        if (isProviderEnabled(providerName)) {
            // Returns the provider's cached fix, which may be null; a disabled provider also gives
            // null.
            return locationManager.getLastKnownLocation(providerName);
        } else {
            return null;
        }
    }

    private boolean isZeroLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Bounds are exclusive, so a latitude of 0.5 with a longitude of -0.3 counts as zero,
        // while a latitude of exactly 1.0 does not. location must not be null.
        return latitude < 1 && latitude > -1 && longitude < 1 && longitude > -1;
    }
}
