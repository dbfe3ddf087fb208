/*
 * Exercises NotificationToggleService through the ongoing notification it posts under id 1314.
 * shown inflates that notification's RemoteViews into a real view tree, press clicks a button in
 * it and runs the looper, and underlined reads whether an indicator is visible. The first test
 * starts home and works the torch, wifi, bluetooth, more and offers buttons. The other tests check
 * how the three toggle receivers are registered, and that destroying the service removes the
 * notification and a later torch change does not bring it back.
 */
package com.ixtelix.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtelix.R;
import com.ixtelix.receivers.PackageChangesReceiverTest;
import com.ixtelix.ui.activities.InAppStoreActivity;
import com.ixtelix.ui.activities.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing quick-toggle notification that home starts while the setting is on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationToggleServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The notification as the status bar shows it: its layout with the service's changes applied. */
    private View shown() {
        // A missing notification fails here; the notification must also carry FLAG_ONGOING_EVENT.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1314);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Applying contentView inflates a new tree on every call, so each read reflects the
        // notification as last posted rather than a stale view.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private void press(int button) {
        // Clicking a button in the inflated tree fires what the service set on that button, and
        // the idle lets the resulting broadcast reach the service's receivers.
        shown().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private boolean underlined(int id) {
        // An indicator counts as on only when it is VISIBLE; GONE and INVISIBLE both read as off.
        return shown().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeStartsTheNotificationWhoseTogglesSwitchTorchWifiAndBluetooth() throws Exception {
        // Camera info for id 0, together with the characteristics added by giveTheDeviceATorch,
        // gives both camera APIs a camera with a flash.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraManager cameras = giveTheDeviceATorch();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off so that the first press has to turn it on.
        wifi.setWifiEnabled(false);

        PackageChangesReceiverTest.startHome();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !NotificationToggleService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("home starts the toggle service", started);
        // startCommand(0, 1) delivers flags 0 and start id 1, after which the notification is
        // expected to exist.
        Robolectric.buildService(NotificationToggleService.class, started).create().startCommand(0, 1);

        press(R.id.torch_wrapper);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(underlined(R.id.torch_underline));
        // A second press toggles the torch back off.
        press(R.id.torch_wrapper);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        assertFalse(underlined(R.id.wifi_underline));
        press(R.id.wifi_wrapper);
        assertTrue(wifi.isWifiEnabled());
        // The wifi underline follows the wifi state broadcast, not the press, so the test sends
        // the state change the system would send.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("WifiStateReceiver updates the icon", underlined(R.id.wifi_underline));

        // The adapter's starting state is not fixed here, so the check only requires each press to
        // flip it.
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        press(R.id.bluetooth_wrapper);
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
        // STATE_OFF is sent whatever the adapter's actual state, so the underline has to follow
        // the broadcast's extra.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("BluetoothStateReceiver updates the icon", underlined(R.id.bluetooth_underline));

        press(R.id.more_wrapper);
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // A missing extra would read as the default 0, so this checks that the button really
        // supplies the value.
        assertEquals(53, more.getIntExtra("moreintent", 0));
        press(R.id.offers_wrapper);
        assertEquals(InAppStoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera feature and a flash on camera "0". */
    private CameraManager giveTheDeviceATorch() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A flash reported on camera "0" is what gives the device a torch; the same id is used
        // with getTorchMode and setTorchMode.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        return cameras;
    }

    /** A device with a torch; the setting is on by default, so the service shows its notification. */
    private ServiceController<NotificationToggleService> startWithTorch() {
        giveTheDeviceATorch();
        // The service is started with no intent and relies on the setting's default.
        return Robolectric.buildService(NotificationToggleService.class).create().startCommand(0, 1);
    }

    @Test
    public void theToggleButtonsReceiversTakeNoBroadcastFromOtherApps() {
        startWithTorch();
        int own = 0;
        // Every registered receiver filter that has one of the three toggle actions is counted and
        // its flags are checked for RECEIVER_NOT_EXPORTED; a total of exactly three means each
        // action is registered once.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            for (String action : new String[]{"torchIntent", "wifiIntent", "bluetoothIntent"}) {
                if (receiver.getIntentFilter().hasAction(action)) {
                    assertTrue(action + " is registered exported", (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                    own++;
                }
            }
        }
        assertEquals(3, own);
    }

    @Test
    public void afterTheSettingIsTurnedOffTheTorchNoLongerBringsTheNotificationBack() throws Exception {
        ServiceController<NotificationToggleService> service = startWithTorch();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1314));
        // Destroying the service must also cancel its notification.
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(1314));
        // the user turns the torch on from the system's quick settings
        ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).setTorchMode("0", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull("the stopped service posts its notification again", shadowOf(notifications).getNotification(1314));
    }
}
