/*
 * Collects digits one button press at a time into entered. At four digits it checks them against
 * the stored passcode, or runs the two-step setup. Setup keeps the first entry in firstEntry and
 * stores the code only when a second entry matches it. Every success path, and the case with the
 * passcode turned off, ends in openHiddenApps. That method shows the view over MainActivity's
 * content frame and closes this screen.
 */
package com.ixtelix.ui.activities.hideapps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.customviews.HiddenAppsView;

/**
 * Gate in front of the hidden apps. While key_use_passcode is on (the default), a four-digit
 * passcode is asked; the first time it is set and confirmed. Then the hidden-apps view opens on
 * the home screen.
 */
public class PassCodeActivity extends AppCompatActivity {
    private static final int LENGTH = 4;

    private TextView titleView;
    private TextView dotsView;
    private String entered = "";
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "PassCodeActivity");
        if (!PreferenceStore.getBooleanPreference(R.string.key_use_passcode, true)) {
            // No layout is set on this path, so the view fields stay null while the activity
            // finishes.
            openHiddenApps();
            return;
        }
        setContentView(R.layout.activity_pass_code);
        titleView = findViewById(R.id.pass_code_title);
        dotsView = findViewById(R.id.pass_code_dots);
        // A null stored code means none was ever set, so setup starts.
        titleView.setText(storedPasscode() == null ? R.string.passcode_set : R.string.passcode_enter);
    }

    private String storedPasscode() {
        return PreferenceStore.getStringPreference(R.string.key_passcode, null);
    }

    public void onDigitClick(View view) {
        if (entered.length() < LENGTH) {
            // Each button's text is its digit, and presses past four are ignored.
            entered += ((Button) view).getText();
            // Every character becomes a dot and a space, so "12" shows as "● ● ".
            dotsView.setText(entered.replaceAll(".", "\u25CF "));
        }
        // Checked after each digit, so the fourth press triggers the check at once.
        if (entered.length() == LENGTH) {
            checkEntry();
        }
    }

    public void onDeleteClick(View view) {
        if (entered.length() > 0) {
            entered = entered.substring(0, entered.length() - 1);
            dotsView.setText(entered.replaceAll(".", "\u25CF "));
        }
    }

    private void checkEntry() {
        String stored = storedPasscode();
        String code = entered;
        // Cleared before the check, so the next attempt starts empty whatever the outcome.
        entered = "";
        dotsView.setText("");
        if (stored != null) {
            if (stored.equals(code)) {
                openHiddenApps();
            } else {
                LauncherUtils.showToast(this, R.string.passcode_wrong);
            }
        } else if (firstEntry == null) {
            firstEntry = code;
            titleView.setText(R.string.passcode_confirm);
        } else if (firstEntry.equals(code)) {
            PreferenceStore.setPreference(R.string.key_passcode, code);
            openHiddenApps();
        } else {
            firstEntry = null;
            titleView.setText(R.string.passcode_set);
            LauncherUtils.showToast(this, R.string.passcode_wrong);
        }
    }

    private void openHiddenApps() {
        MainActivity main = MyApplication.getMainActivity();
        // isShowing keeps a second view from stacking on an open one. With no main activity
        // nothing is shown, yet the screen still finishes.
        if (main != null && !HiddenAppsView.isShowing) {
            new HiddenAppsView(main, main.findViewById(R.id.content_frame));
        }
        finish();
    }
}
