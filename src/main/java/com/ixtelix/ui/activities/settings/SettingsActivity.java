/*
 * Builds one switch per entry of KEYS at runtime, labelled from LABELS and set from the stored
 * value or its default. Every toggle writes the preference and sets MainActivity.needsRecreate.
 * For the notification key it also rechecks the toggle service. The fixed rows open sub-screens
 * through onEntryClick, chosen by view id.
 */
package com.ixtelix.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.services.NotificationToggleService;
import com.ixtelix.ui.activities.MainActivity;
import com.crashlytics.android.Crashlytics;

/**
 * Settings hub: opens the sub-screens and holds a switch for each on/off preference the launcher
 * reads. Defaults are the ones the readers use. A change makes the home screen recreate itself.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * KEYS, LABELS and the defaults array in onCreate are matched by index. All three must grow
     * and shrink together and keep the same order.
     */
    private static final int[] KEYS = {R.string.key_g1, R.string.key_g2, R.string.key_g3, R.string.key_g4,
            R.string.key_show_news, R.string.key_infinite_scroll, R.string.key_badges, R.string.key_notif,
            R.string.key_smart, R.string.key_lock, R.string.key_dock_title, R.string.key_calendar,
            R.string.key_visible_in_search, R.string.key_permmision_contacts};
    private static final int[] LABELS = {R.string.settings_g1, R.string.settings_g2, R.string.settings_g3,
            R.string.settings_g4, R.string.settings_show_news, R.string.settings_infinite_scroll,
            R.string.settings_badges, R.string.settings_notif, R.string.settings_smart, R.string.settings_lock,
            R.string.settings_dock_title, R.string.settings_calendar, R.string.settings_visible_in_search,
            R.string.settings_permission_contacts};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SettingsActivity");
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Index 5, key_infinite_scroll, defaults to AppGridLayout.infiniteScroll as it stands when
        // this screen opens. Index 6, key_badges, defaults to off.
        boolean[] defaults = {true, true, true, true, true, AppGridLayout.infiniteScroll, false, true,
                true, false, true, false, true, true};
        LinearLayout switches = findViewById(R.id.settings_switches);
        for (int i = 0; i < KEYS.length; i++) {
            SwitchCompat sw = new SwitchCompat(this);
            sw.setText(LABELS[i]);
            sw.setPadding(0, 24, 0, 24);
            // The key id goes in the tag so the shared listener knows which preference changed.
            sw.setTag(KEYS[i]);
            // setChecked runs before the listener is attached, so loading the stored value neither
            // writes it back nor flags a recreate.
            sw.setChecked(PreferenceStore.getBooleanPreference(KEYS[i], defaults[i]));
            sw.setOnCheckedChangeListener(this);
            switches.addView(sw);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int key = (Integer) buttonView.getTag();
        PreferenceStore.setPreference(key, isChecked);
        // Only the notification key takes effect at once here; the others wait for the home screen
        // to recreate.
        if (key == R.string.key_notif) {
            NotificationToggleService.checkNotificationToggle();
        }
        // Set on every change, even one switched back again.
        MainActivity.needsRecreate = true;
    }

    // region Listeners
    public void onEntryClick(View v) {
        Class<?> target;
        switch (v.getId()) {
            case R.id.settings_edit_mode:
                target = EditModeActivity.class;
                break;
            case R.id.settings_badges:
                target = SetBadgesActivity.class;
                break;
            case R.id.settings_grid:
                target = SetGridActivity.class;
                break;
            case R.id.settings_scrolling:
                target = SetScrollingActivity.class;
                break;
            // Any other id, such as the feedback row, opens FeedbackActivity.
            default:
                target = FeedbackActivity.class;
                break;
        }
        startActivity(new Intent(this, target));
    }

    public void onBackBtn(View v) {
        try {
            // onBackPressed can throw IllegalStateException after the state is saved. Here it is
            // reported instead of closing the app.
            super.onBackPressed();
        } catch (IllegalStateException i) {
            CrashReporter.reportAndLog(i);
        }
    }
    // endregion Listeners
}
