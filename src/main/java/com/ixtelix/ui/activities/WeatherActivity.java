/*
 * Shows the weather screen: a pager of weather tabs over a blurred, fading background, raised
 * above the navigation bar when one takes up screen height. While started, it listens on the
 * default EventBus, rebuilding the tab adapter on settings changes and showing a location or
 * internet dialog on network alerts. The first onResume checks fine-location permission. It starts
 * WeatherManager when the permission is granted, or otherwise launches PermissionsActivity with
 * request code 1. onActivityResult forwards the outcome to permissionRequester and retries on
 * success. onLocationState, the requester callback, then refreshes the weather or asks the user to
 * enable GPS.
 */
package com.ixtelix.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import permissions.location.request.PermissionRequester;

import com.ixtelix.R;
import com.ixtelix.events.NoNetworkEvent;
import com.ixtelix.events.SettingsChangedEvent;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.LogTimer;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.BitmapUtils;
import com.ixtelix.ui.customviews.MainSectionsViewPager;
import com.ixtelix.ui.pager.TabPagerAdapter;
import com.ixtelix.ui.widgets.WeatherManager;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeatherActivity extends AppCompatActivity implements PermissionRequester.Callback {

    public MainSectionsViewPager viewPager;
    public PagerAdapter adapter;

    public PermissionRequester permissionRequester;
    /**
     * Limits the permission check to one per activity instance, so returning from
     * PermissionsActivity, which resumes this screen again, doesn't relaunch it.
     */
    private boolean locationRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    Crashlytics.setString("Activity", "WeatherActivity");
        Logger.debug("onCreate");
        // The timed event started here is ended in onStop.
        FlurryAgent.logEvent(getString(R.string.weather_event), true);
		LogTimer.reset();

        setContentView(R.layout.weather_activity);

        setupLayout();

        // Must be found before adjustForNavigationBar and updateAdapter, both of which use it.
        viewPager = findViewById(R.id.weather_view_pager);

        adjustForNavigationBar();

        updateAdapter();

        permissionRequester = new PermissionRequester(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("onStart");
        // Registration lasts from onStart to onStop, so events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume");
        if (!locationRequested) {
            requestLocationPermission();
            locationRequested = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("onStop");
        EventBus.getDefault().unregister(this);
        FlurryAgent.endTimedEvent(getResources().getString(R.string.weather_event));

    }

    private void setupLayout() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        ViewAnimations.startFade(mainLayout, 1000, 0, 1);
        BitmapUtils.applyBlurredBackground(getApplicationContext(), mainLayout);
    }

    @Subscribe
    public void onEventWeatherUpdate(SettingsChangedEvent event) {
        Logger.debug("Got WeatherWidgetEvent alert");
        // These subscribers use EventBus's default delivery on the posting thread, so the rebuild
        // is moved to the main thread; it is skipped once the activity is finishing.
        if (!this.isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdapter();
                }
            });
        }
    }

    private void updateAdapter() {
        Logger.debug("updateAdapter");
        // A new adapter is made each time, so the tabs are recreated with the current settings.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Checked on every rebuild, so with this extra a rebuild after a settings change also
        // moves to index 1.
        if (getIntent().getBooleanExtra("extraOpenSettingsTab", false)) {
            Logger.debug("EXTRA_OPEN_SETTINGS_TAB is true");

            // Switch to the settings tab.
            viewPager.setCurrentItem(1, true);
        }
    }

    @Subscribe
    public void onEventAlert(NoNetworkEvent alert) {
        Logger.debug("Got WeatherAlertEvent alert");
        // Type 0 means location is off and type 1 means no connection; other values are ignored.
        if (alert.type == 0) {
            showLocationAlert();
        } else if (alert.type == 1) {
            showInternetAlert();
        }
    }

    private void adjustForNavigationBar() {

        int bottomMargin = getNavigationBarHeight();
        if (bottomMargin > 0) {
            // Requires the pager's parent to be a ConstraintLayout.
            ConstraintLayout.LayoutParams viewPagerLayoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
            viewPagerLayoutParams.setMargins(0, 0, 0, bottomMargin);
            viewPager.setLayoutParams(viewPagerLayoutParams);
        }
    }

    @SuppressLint("NewApi")
    private int getNavigationBarHeight() {
        // getRealMetrics exists from API 17 on, hence the guard and the SuppressLint; older
        // devices get no margin.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            int realHeight = metrics.heightPixels;
            // Real minus usable height, for example 1920 - 1794 = 126 px. Equal heights mean no
            // on-screen bar, so the result is 0.
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    private void requestLocationPermission() {
        String[] perms = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
        if (PermissionHelper.hasPermissions(perms)) {
            WeatherManager weatherManager = new WeatherManager();
            // The permission is already held, so weather updates start at once.
            weatherManager.start(true);
            Logger.debug("Permissions granted");
        } else {
            // Request code 1 matches the case handled in onActivityResult.
            PermissionsActivity.launch(this, 1, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Every result goes to the requester first, whatever its request code.
        permissionRequester.handleResult(requestCode, resultCode);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // On a grant, the requester repeats its pending step; a denial is only logged.
                    permissionRequester.retry();
                    Logger.debug("onActivityResult - Permissions granted");
                } else {
                    Logger.debug("onActivityResult - Permissions not granted");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationState(boolean isLocationProviderAvailable) {
        if (isLocationProviderAvailable) {
            WeatherManager weatherManager = new WeatherManager();
            // If a provider is available, a weather refresh is forced; otherwise a toast asks the
            // user to enable GPS.
            weatherManager.refresh(true);
        } else {
            Toast.makeText(this, R.string.please_enable_gps_weather, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRetry() {
    }

    private void showLocationAlert() {
        Logger.debug("showLocationAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_location_title));
        builder.setMessage(getString(R.string.alert_location_message_disabled));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system location settings, with NEW_TASK starting it in its own task.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void showInternetAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_internet_title));
        builder.setMessage(getString(R.string.alert_internet_message));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Tries the general settings screen first and, if starting it throws, falls back
                // to the phone app's network settings screen.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
