/*
 * A rating prompt with dislike, close and five-stars buttons. Each button logs an analytics event
 * named after the rate_dialog string plus the button's label, then finishes. Dislike and five
 * stars both set key_dont_do_rate. Dislike then opens FeedbackActivity, while five stars opens the
 * store page or falls back to a share intent. The title comes from the "fromBooster" extra,
 * optionally partly coloured green, or from a default string when there are no extras.
 */
package com.ixtelix.ui.activities.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.Analytics;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.settings.FeedbackActivity;
import com.crashlytics.android.Crashlytics;

public class RateBarActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "RateBarActivity");
        setContentView(R.layout.activity_rate_bar);
        setupViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.dislikeButton:
                Analytics.trackCustomEvent(getResources().getString(R.string.rate_dialog) + " - " + getResources().getString(R.string.rate_bar_dislike));
                // Close is the only button that leaves key_dont_do_rate untouched.
                PreferenceStore.setPreference(R.string.key_dont_do_rate, true);
                startActivity(new Intent(this, FeedbackActivity.class));
                finish();
                break;

            case R.id.closeWindowButton:
                Analytics.trackCustomEvent(getResources().getString(R.string.rate_dialog) + " - " + getResources().getString(R.string.rate_bar_close));
                finish();
                break;

            case R.id.fiveStarsButton:
                Analytics.trackCustomEvent(getResources().getString(R.string.rate_dialog) + " - " + getResources().getString(R.string.rate_bar_five_stars));
                PreferenceStore.setPreference(R.string.key_dont_do_rate, true);

                // Without a store app, fall back to sharing the store link
                try {
                    // A market: URI needs an installed store app. Without one, startActivity
                    // throws and the catch below shares the web link instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplication().getPackageName())));
                } catch (Exception e) {
                    // Builds a plain-text share intent carrying the store web link for this
                    // package.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Check out this Launcher - https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                    intent.setType("text/plain");
                    startActivity(intent);
                }

                finish();
                break;
        }

    }

    private void setupViews() {
        TextView titleTxt = this.findViewById(R.id.rateBarTitle);
        Button fiveStarsButton = this.findViewById(R.id.fiveStarsButton);
        Button dislikeButton = this.findViewById(R.id.dislikeButton);
        ImageButton closeButton = this.findViewById(R.id.closeWindowButton);
        fiveStarsButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Once any extras exist, the title is read from this key even when it is absent.
            String title = extras.getString("fromBooster");
            boolean doSpan = extras.getBoolean("doSpan", false);
            if (doSpan) {
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.rgb(67, 188, 55));
                SpannableStringBuilder coloredTitle = new SpannableStringBuilder(title);
                // Colours the fixed range 26 to 40 (the end index 41 is exclusive). The title must
                // be at least 41 characters long for this range.
                coloredTitle.setSpan(greenSpan, 26, 41, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                titleTxt.setText(coloredTitle);
            } else {
                titleTxt.setText(title);
            }
        } else
            titleTxt.setText(R.string.title_after_a_week);
    }
}
