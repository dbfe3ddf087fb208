/*
 * Collects a feedback message, a contact email and a suggestion-or-problem type, and passes them
 * with the device brand, model and Android release to ParseDataLoader.sendFeedback. onCreate reads
 * the device info, binds views and listeners, then prefills the email from the first email-shaped
 * account when GET_ACCOUNTS is granted. bindViews must come before prefillAccountEmail, because
 * the latter writes to emailField. Listeners keep the two radio buttons mutually exclusive and
 * swap field backgrounds on focus. Sending finishes the activity; with no type checked it only
 * shows a prompt.
 */
package com.ixtelix.ui.activities.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.regex.Pattern;

public class FeedbackActivity extends AppCompatActivity implements View.OnTouchListener {
    private EditText messageField;
    private EditText emailField;
    private RadioButton suggestionButton;
    private RadioButton problemButton;
    private String deviceModel, deviceBrand, androidVersion;
    private ScrollView scrollView;
    /**
     * Counts accounts whose name matched the email pattern; only the first match is written into
     * the email field.
     */
    private int accountCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "FeedbackActivity");
        setContentView(R.layout.activity_feedback);

        loadDeviceInfo();
        bindViews();
        prefillAccountEmail();

        // The second argument true starts a timed Flurry event under the feedback key.
        FlurryAgent.logEvent(getResources().getString(R.string.key_feedback), true);
    }

    private void prefillAccountEmail() {
        Account[] accounts = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Without GET_ACCOUNTS the field stays empty; this method does not request the permission.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                // Account names that are not email addresses are skipped and do not count.
                if (emailPattern.matcher(account.name).matches()) {
                    String email = account.name;
                    accountCount++;
                    if(accountCount == 1) {
                        emailField.setText(email);
                        // The prefilled address is drawn in the hint colour; the email focus
                        // listener switches it to black once the field gains focus.
                        emailField.setTextColor(getResources().getColor(R.color.hint_feedback));
                    }
                }
            }
        }
    }

    private void loadDeviceInfo() {
        deviceModel = android.os.Build.MODEL;
        deviceBrand = android.os.Build.BRAND;
        androidVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
    }

    private void bindViews() {
        messageField = (EditText) findViewById(R.id.feedback_edit_text);
        emailField = (EditText) findViewById(R.id.feedback_edit_text_mail);
        suggestionButton = (RadioButton) findViewById(R.id.radioButtonSuggestion);
        problemButton = (RadioButton) findViewById(R.id.radioButtonProblem);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Touching either text field calls onTouch, which scrolls the form.
        messageField.setOnTouchListener(this);
        emailField.setOnTouchListener(this);

        Button sendButton = (Button) findViewById(R.id.send_feedback);
        suggestionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking suggestion unchecks problem and colours suggestion blue; the else
                // branch colours problem blue instead.
                if (isChecked) {
                    problemButton.setChecked(false);
                    suggestionButton.setTextColor(getResources().getColor(R.color.colorBlue));
                    problemButton.setTextColor(getResources().getColor(R.color.colorLightGrayText));
                } else {
                    suggestionButton.setTextColor(getResources().getColor(R.color.colorLightGrayText));
                    problemButton.setTextColor(getResources().getColor(R.color.colorBlue));
                    suggestionButton.setChecked(false);
                }
            }
        });
        problemButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking problem, which happens when the suggestion listener clears it, checks
                // suggestion again. setChecked on a button already in that state does not fire its
                // listener, so the two listeners do not call each other in a loop.
                if (isChecked) {
                    suggestionButton.setChecked(false);
                    problemButton.setTextColor(getResources().getColor(R.color.colorBlue));
                    suggestionButton.setTextColor(getResources().getColor(R.color.colorLightGrayText));
                } else {
                    suggestionButton.setChecked(true);
                    suggestionButton.setTextColor(getResources().getColor(R.color.colorBlue));
                    problemButton.setTextColor(getResources().getColor(R.color.colorLightGrayText));
                }
            }
        });

        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    messageField.setBackgroundResource(R.drawable.edit_text_feedback_blue);
                } else {
                    messageField.setBackgroundResource(R.drawable.edit_text_feedback);
                }
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailField.setBackgroundResource(R.drawable.edit_text_feedback_blue);
                    // Black replaces the hint colour that prefillAccountEmail may have applied.
                    emailField.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    emailField.setBackgroundResource(R.drawable.edit_text_feedback);
                }
            }
        });

        // The send listener is attached only when the layout contains the send button.
        if (sendButton != null)
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type string sent is "suggestion" or "problem". A thank-you toast is
                    // shown and the activity finishes right after the call.
                    if (suggestionButton.isChecked()) {
                        ParseDataLoader.sendFeedback(emailField.getText().toString(),
                                messageField.getText().toString(), "suggestion", deviceBrand, deviceModel,
                                androidVersion);
                        LauncherUtils.showCustomToast(getApplicationContext(),
                                getResources().getString(R.string.thank_you));
                        finish();
                    } else if (problemButton.isChecked()) {
                        ParseDataLoader.sendFeedback(emailField.getText().toString(),
                                messageField.getText().toString(), "problem", deviceBrand, deviceModel,
                                androidVersion);
                        LauncherUtils.showCustomToast(getApplicationContext(),
                                getResources().getString(R.string.thank_you));
                        finish();
                    } else {
                        // With neither type checked nothing is sent and the activity stays open.
                        LauncherUtils.showCustomToast(getApplicationContext(),
                                getResources().getString(R.string.choose));
                    }
                }
            });
    }

    // region Listeners

    public void onBackBtn(View v) {
        try {
            // An IllegalStateException from back navigation is reported instead of crashing.
            super.onBackPressed();
        } catch (IllegalStateException i) {
            CrashReporter.reportAndLog(i);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scrolls to the scroll view's bottom coordinate on every touch; returning false leaves
        // the event unconsumed, so the field still receives it for focus and cursor placement.
        scrollView.scrollTo(0, scrollView.getBottom());
        return false;
    }

    // endregion Listeners
}
