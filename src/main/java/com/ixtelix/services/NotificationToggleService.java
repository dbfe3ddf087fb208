/*
 * Keeps an ongoing notification with custom buttons for the torch, Wi-Fi, Bluetooth, a "more"
 * screen and an offers screen, and redraws its icons as those states change. When it starts with
 * the notification setting on, onStartCommand registers with the event bus, builds the RemoteViews
 * and the notification, registers receivers for the three toggle buttons, and creates the flash
 * controller; on API 23 and later a torch callback also reports torch changes. A button tap
 * arrives as a broadcast to an inner receiver, which flips the hardware. New states come back
 * through bus events, the flash listener or the receiver itself, and every update edits the shared
 * remoteViews and re-posts notification id 1314. The static methods start or stop the service so
 * that it matches the setting.
 */
package com.ixtelix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.ixtelix.R;
import com.ixtelix.events.BluetoothStateEvent;
import com.ixtelix.events.WifiStateEvent;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.flash.FlashController;
import com.ixtelix.helpers.flash.FlashListener;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.InAppStoreActivity;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.MoreActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotificationToggleService extends Service implements FlashListener {

    /**
     * Shared layout that every update method edits in place; it is set as the builder's content,
     * so re-posting the builder shows the latest icons.
     */
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;
    /**
     * The receiver instances are kept so that onDestroy can unregister the same objects that were
     * registered.
     */
    private TorchButtonReceiver torchReceiver;
    private WifiButtonReceiver wifiReceiver;
    private BluetoothButtonReceiver bluetoothReceiver;
    private FlashController flashController;
    /**
     * Stays null unless the service started with the setting on at API 23 or later; onDestroy
     * checks for null before unregistering it.
     */
    private CameraManager.TorchCallback torchCallback;

    public class TorchButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon is not changed here; the new state comes back through onFlashStateChanged,
            // either from the controller's listener or from the torch callback.
            flashController.toggle();
        }
    }

    public class WifiButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("WifiButtonListener");

            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

            // Every state other than enabled, including enabling, disabling and unknown, leads to
            // a request to turn Wi-Fi on. The icon is redrawn later, from a WifiStateEvent.
            if (wifimanager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                wifimanager.setWifiEnabled(false);
            } else {
                wifimanager.setWifiEnabled(true);
            }
        }
    }

    public class BluetoothButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("BlueToothButtonListener");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter means the device has no Bluetooth, and the tap is ignored.
            if (adapter != null) {
                if (adapter.isEnabled()) {
                    adapter.disable();
                    // Unlike Wi-Fi, the icon is redrawn at once with the requested state, before
                    // the adapter reports the change.
                    updateBluetoothState(false);
                } else {
                    adapter.enable();
                    updateBluetoothState(true);
                }
            }
        }
    }

    private void releaseTorch() {
        flashController.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand");

        // The setting defaults to true when it has never been stored. When it is off, the service
        // stops without registering anything or posting a notification.
        if (!PreferenceStore.getBooleanPreference(R.string.key_notif, true)) {
            stopSelf();
        } else {
            EventBus.getDefault().register(this);
            buildNotification();
            // The controller is created after buildNotification, so the first torch icon is the
            // torch_off image set in setupTorchButton.
            flashController = new FlashController(this);
            flashController.setListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                torchCallback = new CameraManager.TorchCallback() {
                    @Override
                    public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                        super.onTorchModeChanged(cameraId, enabled);
                        onFlashStateChanged(enabled);
                    }
                };
                // With a null handler the callback runs on this thread's looper, which is the main
                // thread in onStartCommand. Android also calls it right after registration with
                // each camera's current torch mode, and that sets the first torch icon.
                camManager.registerTorchCallback(torchCallback, null);
            }
        }

        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy(), NotificationToggleService");

        // the notification is only built when the setting is on
        if (notificationManager != null) {
            // Cancels by the same id 1314 that every notify call in this class uses.
            notificationManager.cancel(1314);
        }
        EventBus.getDefault().unregister(this);
        unregisterReceivers();
        if (torchCallback != null) {
            ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).unregisterTorchCallback(torchCallback);
        }

        super.onDestroy();
    }

    @Override
    public void onFlashStateChanged(boolean isOn) {
        updateTorchState(isOn);
        // This reads the literal key "notification", which is separate from R.string.key_notif.
        // When it is false, the remoteViews are still updated but nothing is posted.
        if (PreferenceStore.getBooleanPreferenceByKey("notification", true)) {
            notificationManager.notify(1314, notificationBuilder.build());
        }
    }

    @Override
    public void onFlashError(String error) {
        Logger.debug("onFlashError: " + error);
    }

    @Subscribe
    public void onEventWiFiState(WifiStateEvent event) {
        Logger.debug("onEventWifiStatus: " + event.state);
        updateWifiState(event.state);
    }

    @Subscribe
    public void onEventBlueToothState(BluetoothStateEvent event) {
        Logger.debug("onEventWifiStatus: " + event.state);
        updateBluetoothState(event.state);
    }

    // ============== Public Interface ==============
    public static void checkNotificationToggle() {
        boolean isSettingsOn = PreferenceStore.getBooleanPreference(R.string.key_notif, true);
        boolean isServiceShown = LauncherUtils.isServiceRunning(NotificationToggleService.class);

        // Returns when the running state already matches the setting. Only the two mismatched
        // cases go on: setting on with no service running leads to a start, and setting off with a
        // service running leads to a stop.
        if ((isSettingsOn && isServiceShown) || (!isSettingsOn && !isServiceShown) ) {
            return;
        }

        Logger.debug("notificationToggleCheck,  isSettingsOn: " + isSettingsOn + "   isServiceShown: " + isServiceShown);

        Context context = AppContext.getInstance().getContext();

        if(isSettingsOn) {
            // isServiceRunning reported false in this branch, so the stop usually has nothing to
            // end; the start then runs onStartCommand on a new instance.
            hideNotificationToggle(context);
            showNotificationToggle(context);
            Logger.debug("Show notification toggle");
        } else {
            hideNotificationToggle(context);
            Logger.debug("Hide notification toggle");
        }
    }

    public static void showNotificationToggle(Context context) {
        Logger.debug("showNotificationToggle()");
        // If the service is already running, startService runs onStartCommand again on the same
        // instance.
        context.startService(new Intent(context, NotificationToggleService.class));
    }

    public static void hideNotificationToggle(Context context) {
        Logger.debug("hideNotificationToggle()");
        context.stopService(new Intent(context, NotificationToggleService.class));
    }

    // ============== Notification Toggle Logic ==============
    private void buildNotification() {
        // An ongoing notification cannot be swiped away by the user, and PRIORITY_MAX applies to
        // builds on versions that read notification priority.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_menu_home).setOngoing(true)
                .setContentTitle("Be launcher").setContentText("Be launcher")
                .setPriority(Notification.PRIORITY_MAX);

        Intent resultIntent = new Intent(NotificationToggleService.this, MainActivity.class);
        // SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity to the top of its
        // task, clearing the activities above it, instead of stacking a new instance.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each PendingIntent in this class has its own request code (999, 1, 2, 4, 6, 8). With
        // flags 0, an equal PendingIntent that already exists is reused as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 999,
                resultIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);

        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

        // The buttons must be wired before setContent and before the first notify, because the
        // posted notification carries the RemoteViews as they stand at that point.
        setupTorchButton();
        setupWifiButton();
        setupBluetoothButton();
        setupMoreButton();
        setupOffersButton();

        notificationBuilder.setContent(remoteViews);
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (PreferenceStore.getBooleanPreferenceByKey("notification", true)) {
            notificationManager.notify(1314, notificationBuilder.build());
        }

        try{
            // isBluetoothOn can throw SecurityException when permission is missing; the Wi-Fi and
            // Bluetooth icons then keep their layout defaults, and the error is reported instead
            // of crashing the service. On success the notification is posted a second time with
            // both states drawn.
            updateToggleStates(isBluetoothOn(), isWifiOn());
        } catch (SecurityException e){
            CrashReporter.reportAndLog(e);
        }
    }

    /**
     * @throws SecurityException due to permission does not granted by user
     */
    private boolean isBluetoothOn() throws SecurityException{
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false on devices without Bluetooth, where getDefaultAdapter returns null.
        return adapter != null && adapter.isEnabled();
    }

    private boolean isWifiOn() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    private void setupTorchButton() {
        Drawable drawable = getResources().getDrawable(R.drawable.torch_off);
        Bitmap bitmap = drawableToBitmap(drawable);
        remoteViews.setImageViewBitmap(R.id.torch_image, bitmap);

        torchReceiver = new TorchButtonReceiver();
        registerOwnReceiver(torchReceiver, "torchIntent");

        Intent intent = new Intent("torchIntent");
        // The broadcast carries only the action "torchIntent", which matches the filter of the
        // receiver registered just above; the Wi-Fi and Bluetooth buttons follow the same pattern
        // with their own actions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.torch_wrapper, pendingIntent);
    }

    private void setupMoreButton() {
        Intent intent = new Intent(getBaseContext(), MoreActivity.class);
        intent.putExtra("moreintent", 53);
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 8, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.more_wrapper, pendingIntent);
    }

    private void setupWifiButton() {
        wifiReceiver = new WifiButtonReceiver();
        registerOwnReceiver(wifiReceiver, "wifiIntent");
        Intent intent = new Intent("wifiIntent");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(),
                2, intent, 0);

        remoteViews.setOnClickPendingIntent(R.id.wifi_wrapper, pendingIntent);
    }

    private void setupBluetoothButton() {
        bluetoothReceiver = new BluetoothButtonReceiver();
        registerOwnReceiver(bluetoothReceiver, "bluetoothIntent");

        Intent intent = new Intent("bluetoothIntent");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(),
                4, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.bluetooth_wrapper, pendingIntent);
    }

    private void setupOffersButton() {
        Intent intent = new Intent(getBaseContext(), InAppStoreActivity.class);
        intent.putExtra("appstore", 13);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getBaseContext(), 6, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.offers_wrapper, pendingIntent);
    }

    /**
     * The toggle actions are sent only by this app's own notification buttons, so other apps
     * cannot switch the torch, wifi or bluetooth through them: the receivers are registered as
     * not exported (Android 13 on), or else take only senders holding this app's signature
     * permission (the buttons' broadcasts are sent as this app).
     */
    private void registerOwnReceiver(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action), getPackageName() + ".permission.TOGGLE", null);
        }
    }

    private void unregisterReceivers() {
        Logger.debug("=== unregisterReceivers ===");
        try {
            // All three calls share one try, so if the first one throws, the other two receivers
            // are not unregistered.
            unregisterReceiver(torchReceiver);
            unregisterReceiver(wifiReceiver);
            unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            // receivers were not registered
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1 (a ColorDrawable does this), and then null
        // is returned, which clears the image in the RemoteViews.
        if (drawable.getIntrinsicWidth() < 1 || drawable.getIntrinsicHeight() < 1) {
            return null;
        }

        // ARGB_8888 keeps transparency at 4 bytes per pixel, so a 48x48 drawable gives a 48x48
        // bitmap of 9216 bytes. Whole bitmaps are sent because RemoteViews carries the images into
        // another process.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Does the work of updateBluetoothState and updateWifiState together, but posts the
     * notification only once.
     */
    private void updateToggleStates(boolean isBluetooth, boolean isWifi) {
        Drawable drawable;
        if (isBluetooth) {
            drawable = getResources().getDrawable(R.drawable.bluetooth_on);
            remoteViews.setViewVisibility(R.id.bluetooth_underline, View.VISIBLE);
        } else {
            drawable = getResources().getDrawable(R.drawable.bluetooth_off);
            // INVISIBLE rather than GONE keeps the underline's space, so the buttons do not shift
            // when a state turns off.
            remoteViews.setViewVisibility(R.id.bluetooth_underline, View.INVISIBLE);
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        remoteViews.setImageViewBitmap(R.id.bluetooth_image, bitmap);

        if (isWifi) {
            drawable = getResources().getDrawable(R.drawable.wifi_on);
            remoteViews.setViewVisibility(R.id.wifi_underline, View.VISIBLE);
        } else {
            drawable = getResources().getDrawable(R.drawable.wifi_off);
            remoteViews.setViewVisibility(R.id.wifi_underline, View.INVISIBLE);
        }
        bitmap = drawableToBitmap(drawable);
        remoteViews.setImageViewBitmap(R.id.wifi_image, bitmap);

        if (PreferenceStore.getBooleanPreferenceByKey("notification", true)) {
            notificationManager.notify(1314, notificationBuilder.build());
        }
    }


    private void updateWifiState(boolean on) {
        Drawable drawable;
        if (on) {
            drawable = getResources().getDrawable(R.drawable.wifi_on);
            remoteViews.setViewVisibility(R.id.wifi_underline, View.VISIBLE);
        } else {
            drawable = getResources().getDrawable(R.drawable.wifi_off);
            remoteViews.setViewVisibility(R.id.wifi_underline, View.INVISIBLE);
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        remoteViews.setImageViewBitmap(R.id.wifi_image, bitmap);

        if (PreferenceStore.getBooleanPreferenceByKey("notification", true)) {
            notificationManager.notify(1314, notificationBuilder.build());
        }
    }

    private void updateBluetoothState(boolean on) {
        Drawable drawable;
        if (on) {
            drawable = getResources().getDrawable(R.drawable.bluetooth_on);
            remoteViews.setViewVisibility(R.id.bluetooth_underline, View.VISIBLE);
        } else {
            drawable = getResources().getDrawable(R.drawable.bluetooth_off);
            remoteViews.setViewVisibility(R.id.bluetooth_underline, View.INVISIBLE);
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        remoteViews.setImageViewBitmap(R.id.bluetooth_image, bitmap);

        if (PreferenceStore.getBooleanPreferenceByKey("notification", true)) {
            notificationManager.notify(1314, notificationBuilder.build());
        }
    }

    private void updateTorchState(boolean on) {
        // On devices without a camera the torch icon is never changed from the torch_off image set
        // at setup.
        if (!LauncherUtils.hasCamera(this)) {
            Logger.debug("There is no camera on device");
            return;
        }
        Drawable drawable;
        if (on) {
            drawable = getResources().getDrawable(R.drawable.torch_on);
            remoteViews.setViewVisibility(R.id.torch_underline, View.VISIBLE);
        } else {
            drawable = getResources().getDrawable(R.drawable.torch_off);
            remoteViews.setViewVisibility(R.id.torch_underline, View.INVISIBLE);
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        // There is no notify here; onFlashStateChanged posts the notification after calling this
        // method.
        remoteViews.setImageViewBitmap(R.id.torch_image, bitmap);
    }



}
