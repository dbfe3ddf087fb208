/*
 * A general dialog activity built from intent extras (title, text, button labels, icon resource)
 * that reports the user's choice as its result code. Positive gives RESULT_OK and negative gives
 * RESULT_CANCELED. The close icon, and back, give RESULT_OK only for the exit dialog. That case is
 * recognised when the title equals the setting_exit_title string. Without extras the activity
 * finishes at once.
 */
package com.ixtelix.ui.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.crashlytics.android.Crashlytics;

public class DialogActivity extends AppCompatActivity {

    private Button   positiveButton;
    private Button   negativeButton;
    private TextView messageView;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Decided only by comparing the title text, so callers must pass exactly that string.
     */
    private boolean  exitDialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Any other id sets no result, but the dialog still finishes below.
            switch (v.getId()) {
                case R.id.icon_x:
                    if (exitDialog) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;

                case R.id.button_positive:
                    setResult(RESULT_OK);
                    break;

                case R.id.button_negative:
                    setResult(RESULT_CANCELED);
                    break;
            }

            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "DialogActivity");
        Logger.debug("onCreate");
        setContentView(R.layout.activity_dialog);
        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String titleString    = bundle.getString("title");
            String messageString  = bundle.getString("text");
            String positiveText   = bundle.getString("positiveText");
            String negativeText   = bundle.getString("negativeText");
            // getInt returns 0 when the key is absent, and 0 keeps the layout's own icon.
            int iconRes          = bundle.getInt("iconUri");

            if (titleString != null) {
                Logger.debug("Title: " + titleString);
                titleView.setText(titleString);
                if(titleString.equals(getString(R.string.setting_exit_title))){
                    exitDialog = true;
                }
            }

            if (messageString != null) {
                messageView.setText(messageString);
            }

            if (positiveText != null) {
                positiveButton.setText(positiveText);
            }

            if (negativeText != null) {
                negativeButton.setText(negativeText);
            }

            if (iconRes != 0) {
                iconView.setImageResource(iconRes);
            }
        } else {
            // Without extras nothing is set, so the activity closes with the default result,
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // For other dialogs back leaves the result at its default, RESULT_CANCELED.
        if (exitDialog) {
            setResult(RESULT_OK);
        }
        // An IllegalStateException from the default back handling is reported instead of crashing
        // the activity.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            CrashReporter.reportAndLog(e);
        }
    }

    /**
     * Must run before onCreate applies the extras, which write to these fields.
     */
    private void bindViews() {
        positiveButton = findViewById(R.id.button_positive);
        negativeButton = findViewById(R.id.button_negative);

        messageView = findViewById(R.id.text);
        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        findViewById(R.id.icon_x).setOnClickListener(clickListener);
    }
}
