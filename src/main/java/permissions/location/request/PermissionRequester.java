/*
 * Checks location readiness for an activity in two steps. Without the fine location permission it
 * launches PermissionsActivity and stops. With it, it asks LocationManager whether the network or
 * GPS provider is on and reports that through the activity's Callback. A refused request comes
 * back through handleResult, and a granted one is followed by retry, which runs the check again.
 */
package permissions.location.request;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.ixtelix.events.NoNetworkEvent;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.ui.activities.PermissionsActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Makes sure the location permission is held and a location provider is on, then tells the
 * activity (which must implement Callback) through onLocationState.
 */
public class PermissionRequester {

    private static final int REQUEST_LOCATION = 1;

    public interface Callback {
        void onLocationState(boolean isLocationProviderAvailable);

        void onRetry();
    }

    private Activity activity;
    private Callback callback;

    public PermissionRequester(Activity activityThatIsCallback) {
        this.activity = activityThatIsCallback;
        // The cast throws ClassCastException if the activity does not implement Callback.
        this.callback = (Callback) activityThatIsCallback;
    }

    /**
     * Asks for the permission when it is missing (the answer comes back through the activity's
     * onActivityResult with request code 1); otherwise reports whether a provider is on. With none
     * on, NoNetworkEvent(0) asks the activity to offer the location settings.
     */
    public void refreshLocation() {
        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionHelper.hasPermissions(perms)) {
            PermissionsActivity.launch(activity, REQUEST_LOCATION, perms);
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, and a missing LocationManager counts as none.
        boolean available = lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        Logger.debug("location provider available: " + available);
        if (!available) {
            // The event goes out only when no provider is on, and before the callback.
            EventBus.getDefault().post(new NoNetworkEvent(0));
        }
        callback.onLocationState(available);
    }

    /**
     * A refused location permission is reported as no location.
     */
    public void handleResult(int requestCode, int resultCode) {
        // Other request codes and an OK result do nothing here; after an OK result the next step
        // is left to retry.
        if (requestCode == REQUEST_LOCATION && resultCode != Activity.RESULT_OK) {
            callback.onLocationState(false);
        }
    }

    /**
     * Runs the check again once the permission was granted.
     */
    public void retry() {
        // onRetry runs before the check; if the permission is still missing, PermissionsActivity
        // is launched again.
        callback.onRetry();
        refreshLocation();
    }
}
