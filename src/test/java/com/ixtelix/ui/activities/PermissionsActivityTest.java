/*
 * Drives PermissionsActivity through its request flow. launch starts it the way a caller would and
 * checks the request code; answer plays the system prompt's reply back into the activity. The
 * tests then check whether it finishes with OK or CANCELED, and which explanatory dialog it shows.
 * Permissions answered as granted are also granted on the application shadow and stay held for the
 * rest of the test, which is why a second launch in the same test finishes at once. Looper and
 * choreographer are both paused, so every step is followed by idle to run the work it posted.
 */
package com.ixtelix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.ixtelix.R;

import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PermissionsActivityTest {
    /**
     * Two permissions are asked so that a partial grant can be tested; answer matches results to
     * names by index, so this order decides which result belongs to which permission.
     */
    private static final String[] ASKED = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks run only when the test idles, which keeps
        // dialog and finish timing under the test's control.
        ShadowChoreographer.setPaused(true);
    }

    /** A screen asks for permissions through PermissionsActivity.launch, which the system then starts. */
    private PermissionsActivity launch(String... permissions) {
        // A bare Activity is enough as the caller; its shadow records the intent that launch
        // starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsActivity.launch(caller, 5, permissions);
        // This is null unless launch used startActivityForResult, and reading requestCode would
        // then throw.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        // The real activity is built from the captured intent, so it receives exactly the extras
        // launch put in; setup runs create, start and resume.
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup();
        idle(100);
        return controller.get();
    }

    /** The system's permission dialog answers, the way it hands the answer back to the activity. */
    private static String[] answer(PermissionsActivity activity, int... results) {
        // The activity's own request to the system shows up as a started-for-result intent that
        // carries the permission names.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // results needs at least one entry per name, or the index runs past its end.
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Only granted names are granted on the shadow, so any later permission check
                // inside the activity agrees with the results array; denied ones stay not held.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        // The reply carries the same names with one result each, in the same order the system
        // uses.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle(100);
        // The names that were actually asked are returned so tests can check that a second round
        // asks only for what is still missing.
        return names;
    }

    @Test
    public void grantedReturnsOk() {
        PermissionsActivity activity = launch(ASKED);
        assertArrayEquals(ASKED, answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // already held: OK at once, nothing asked
        PermissionsActivity again = launch(ASKED);
        // The grants made by answer above persist across launches within this test, so this launch
        // has nothing to ask and finishes.
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void deniedExplainsThenAsksAgainOrCancels() {
        PermissionsActivity activity = launch(ASKED);
        // Results follow ASKED's order: contacts granted, SMS denied.
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text must be the SMS explanation, which is the only permission still denied.
        assertEquals(activity.getString(R.string.alert_read_sms_permissions),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // OK asks again for the denied one only; denied again, then Cancel: the caller gets CANCELED
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Contacts is already held on the shadow, so the second request carries READ_SMS alone and
        // takes a single result.
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, answer(activity, PackageManager.PERMISSION_DENIED));
        // A new dialog follows the second denial; the earlier reference would point at the first
        // one.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void interruptedRequestIsNotTakenAsGrantedAndOkAsksAgain() {
        PermissionsActivity activity = launch(ASKED);
        // the system's prompt is cancelled, e.g. interrupted by another request: no names, no results
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled prompt replies with RESULT_CANCELED and no data intent, so there are neither
        // names nor results to read.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle(100);
        assertFalse("nothing granted yet the caller gets OK", activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Nothing was granted in the interrupted round, so OK asks for both permissions again.
        assertArrayEquals(ASKED, answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
