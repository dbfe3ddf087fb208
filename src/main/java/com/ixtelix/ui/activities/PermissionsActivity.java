/*
 * Asks the user for the runtime permissions passed to launch and reports RESULT_OK or
 * RESULT_CANCELED to the caller. onCreate checks for the permissions extra and arms
 * permissionsRequested. onResume then either finishes at once, when every permission is held, or
 * requests them. The result callback finishes on a full grant; otherwise it shows a dialog whose
 * OK asks again for the denied permissions and whose Cancel finishes with RESULT_CANCELED.
 * permissionsRequested is cleared on denial, so the resume that follows the system prompt only
 * re-arms it instead of requesting again over the dialog.
 */
package com.ixtelix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ixtelix.R;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.helpers.app.CrashReporter;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class PermissionsActivity extends AppCompatActivity {
    /**
     * Tags this activity's own permission requests; a result carrying another code goes to the
     * denied branch.
     */
    private static final int REQUEST_CODE = 0;
    private Dialog dialog;
    /**
     * True when the next onResume should check or request the permissions. False only between a
     * denial and the resume that follows it.
     */
    private boolean permissionsRequested;

    /**
     * Launch an Intent to gain permissions to use some of the applications functionality.
     *
     * @param activity          {@link Activity} to launch the Intent.
     * @param requestCode       Code of the request to launch.
     * @param permissionsNeeded Permission to request to enable some functionality in the app.
     */
    public static void launch(Activity activity, int requestCode,
                              String... permissionsNeeded) {
        // The array travels under the extra key that onCreate requires. The caller receives the
        // outcome in onActivityResult under requestCode.
        Intent i = new Intent(activity, PermissionsActivity.class);
        i.putExtra("com.ixtelix.EXTRA_PERMISSIONS", permissionsNeeded);
        ActivityCompat.startActivityForResult(activity, i, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "PermissionsActivity");

        // Validate Intent extras
        Intent intent = getIntent();
        // Without the extra there is nothing to ask for, so a wrong launch fails at once rather
        // than requesting an empty set.
        if (intent == null || !intent.hasExtra("com.ixtelix.EXTRA_PERMISSIONS")) {
            throw new RuntimeException(
                    "This Activity needs to be launched using the static startActivityForResult() method.");
        }
        setContentView(R.layout.activity_permissions);
        permissionsRequested = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionsRequested) {
            String[] permissions = getIntent().getStringArrayExtra("com.ixtelix.EXTRA_PERMISSIONS");
            // Permissions already held, for example granted from system settings before returning,
            // finish with RESULT_OK without prompting.
            if (PermissionHelper.hasPermissions(permissions)) {
                setResult(RESULT_OK);
                finish();
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
            }
        } else {
            permissionsRequested = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Both the request code and every grant must match. Example: results [GRANTED, DENIED]
        // fall to the else branch.
        if (requestCode == REQUEST_CODE && allGranted(grantResults)) {
            permissionsRequested = true;
            setResult(RESULT_OK);
            finish();
        } else {
            permissionsRequested = false;
            showDeniedDialog(permissions, grantResults);
        }
    }

    private boolean allGranted(@NonNull int[] grantResults) {
        // An interrupted or cancelled request delivers an empty array, which grants nothing.
        if (grantResults.length == 0) {
            return false;
        }
        // A single PERMISSION_DENIED entry fails the whole request.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showDeniedDialog(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request names no denied permission, so OK asks for all of them again.
        final String[] denied = grantResults.length == 0
                ? getIntent().getStringArrayExtra("com.ixtelix.EXTRA_PERMISSIONS")
                : getDeniedPermissions(permissions, grantResults);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // One denied permission gets its own title and message. Example: only READ_SMS denied
        // shows the SMS texts, while two or more denied show the generic pair.
        if (denied.length == 1) {
            dialogBuilder.setTitle(getPermissionTitle(denied[0]));
            dialogBuilder.setMessage(getPermissionMessage(denied[0]));
        } else {
            dialogBuilder.setTitle(R.string.alert_default_title);
            dialogBuilder.setMessage(R.string.alert_default_permissions);
        }

        // OK requests only the denied set again, then dismisses the dialog if it is still showing
        // and the activity is not finishing. An IllegalArgumentException from dismiss is reported
        // instead of thrown.
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(PermissionsActivity.this, denied, REQUEST_CODE);
                if (dialog != null) {
                    // Dismiss dialog
                    if (dialog.isShowing() && !isFinishing()) {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            CrashReporter.reportAndLog(e);
                        }
                    }
                }
            }
        });
        // The result is set before finish so the caller receives RESULT_CANCELED.
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_CANCELED);
                if (dialog != null) {
                    // Dismiss dialog
                    if (dialog.isShowing() && !isFinishing()) {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            CrashReporter.reportAndLog(e);
                        }
                    }
                }
                finish();
            }
        });

        // Kept in the field so both button handlers can dismiss the dialog that is showing.
        dialog = dialogBuilder.show();
    }

    @NonNull
    private String[] getDeniedPermissions(String[] permissions, int[] grantResults) {
        ArrayList<String> result = new ArrayList<>();
        int i = 0;
        for (int grantResult : grantResults) {
            if (grantResult == PermissionChecker.PERMISSION_DENIED) {
                result.add(permissions[i]);
            }
            i++;
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Maps a permission to its dialog title resource. Any permission not listed gets the default
     * title.
     */
    private int getPermissionTitle(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return R.string.alert_location_title;
            case Manifest.permission.READ_SMS:
                return R.string.alert_read_sms_title;
            case Manifest.permission.READ_CONTACTS:
                return R.string.alert_read_contacts_title;
            case Manifest.permission.READ_CALL_LOG:
                return R.string.alert_read_call_log_title;
            default:
                return R.string.alert_default_title;
        }
    }

    /**
     * Maps a permission to its dialog message resource, with the default message for any
     * permission not listed.
     */
    private int getPermissionMessage(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return R.string.alert_location_message_permissions;
            case Manifest.permission.READ_SMS:
                return R.string.alert_read_sms_permissions;
            case Manifest.permission.READ_CONTACTS:
                return R.string.alert_read_contacts;
            case Manifest.permission.READ_CALL_LOG:
                return R.string.alert_read_call_log_permissions;
            default:
                return R.string.alert_default_permissions;
        }
    }
}
