/*
 * Shows memory use as a ring level and, on startBoost, kills other apps' background processes,
 * spins its icon and reports the freed memory. initialize must be called after the children exist
 * and before startBoost, which uses the icon it looks up. The boosting flag ties startBoost to its
 * animation: it is set when a boost starts and cleared in the animation's end listener, which also
 * restores the label, refreshes the ring and opens the dialog.
 */
package com.ixtelix.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.dialogs.BoosterDialogActivity;

/**
 * Root of the booster cell. Its background ring fills with the share of memory in use; a tap
 * spins the icon, ends the background processes of the other apps and shows the freed amount
 * (MB) in BoosterDialogActivity.
 */
public class CustomBoosterView extends ConstraintLayout {
    private ImageView memoryRing;
    private ImageView icon;
    /**
     * True from startBoost until the spin ends; taps in between return at once.
     */
    private boolean boosting;

    public CustomBoosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        memoryRing = (ImageView) findViewById(R.id.boost_bg_holder);
        icon = (ImageView) findViewById(R.id.item_app_icon);
    }

    /**
     * Shows the memory load: the ring's level goes from 0 (free) to 10000 (full).
     */
    public void update() {
        ActivityManager.MemoryInfo info = memoryInfo();
        if (memoryRing != null && info.totalMem > 0) {
            // Example: 4000 MB total and 1000 MB available give 10000 × 3000 / 4000 = 7500. The
            // multiply runs in long before the division, so it cannot overflow int.
            memoryRing.setImageLevel((int) (10000 * (info.totalMem - info.availMem) / info.totalMem));
        }
    }

    public void startBoost(final TextView label) {
        if (boosting) {
            return;
        }
        boosting = true;
        Crashlytics.setString("CustomBoosterView", "startBoost");
        final long availBefore = memoryInfo().availMem;
        // The old text is saved so the label can be restored when the spin ends.
        final CharSequence title = label != null ? label.getText() : null;
        if (label != null) {
            label.setText(R.string.boosting);
        }
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Every installed package except this app's own is asked to end its background processes.
        // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission.
        for (ApplicationInfo app : getContext().getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(getContext().getPackageName())) {
                manager.killBackgroundProcesses(app.packageName);
            }
        }
        // Two full turns over 1000 ms. The end listener does the reporting.
        icon.animate().rotationBy(720).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ViewPropertyAnimator keeps its listener across animate() calls, so it is cleared
                // here to keep later icon animations from rerunning this block.
                icon.animate().setListener(null);
                boosting = false;
                if (label != null) {
                    label.setText(title);
                }
                update();
                // Example: 1,000,000,000 bytes available before and 1,209,715,200 after give
                // 209,715,200 / 1,048,576 = 200 MB. Any drop in available memory clamps to 0.
                long freed = Math.max(0, memoryInfo().availMem - availBefore) / (1024 * 1024);
                Logger.debug("boost freed MB: " + freed);
                // Stored even when the value is 0.
                PreferenceStore.setPreferenceByKey("keyLastBoostFreed", Long.valueOf(freed));
                Intent intent = new Intent(getContext(), BoosterDialogActivity.class);
                // without a measurable gain the dialog shows its own figure
                if (freed > 0) {
                    intent.putExtra("extraStringFreed", Long.toString(freed));
                }
                // Lets the dialog start even when the view's context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }).start();
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
