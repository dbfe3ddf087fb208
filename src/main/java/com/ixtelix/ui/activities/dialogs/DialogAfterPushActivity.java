/*
 * Shows a prompt with a close button and a set-as-default button. The set-as-default button opens
 * the home-app chooser through LauncherUtils, and either button closes the prompt.
 */
package com.ixtelix.ui.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;

public class DialogAfterPushActivity extends AppCompatActivity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "DialogAfterPushActivity");
        setContentView(R.layout.activity_dialog_after_push);

        findViewById(R.id.button_x).setOnClickListener(this);
        findViewById(R.id.set_as_default_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.set_as_default_button) {
            LauncherUtils.showHomeChooser(this);
        }
        // Runs for both buttons, so the prompt does not stay behind the chooser.
        finish();
    }
}
