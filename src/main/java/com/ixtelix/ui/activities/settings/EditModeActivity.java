/*
 * Lets the user pick one of four edit-mode animations and previews the choice on the tapped row.
 * The choice lives in the static editAnimation, which onCreate loads from preferences and
 * selectAnimation writes back on every tap. selectAnimation ends the running preview, resets the
 * previously selected layout, lets updateSelection move the marker icon and
 * selectedIcon/selectedLayout to the new row, then starts a new animator on that row. bindViews
 * must run before updateSelection, because updateSelection dereferences the icon fields it fills.
 */
package com.ixtelix.ui.activities.settings;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtelix.R;
import com.ixtelix.helpers.Analytics;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.crashlytics.android.Crashlytics;

public class EditModeActivity extends AppCompatActivity {
    /**
     * Index of the chosen animation: 0 wobble row, 1 jump row, 2 tilt row, 3 dance row, matching
     * both the switch in updateSelection and the id mapping in optionClickListener.
     */
    private static int editAnimation;
    private ImageView jumpIcon, wobbleIcon, tiltIcon, danceIcon, selectedIcon;
    private RelativeLayout jumpLayout, wobbleLayout, tiltLayout, danceLayout, selectedLayout;
    /**
     * Preview animator from the last tap; it is null until the first tap, so the reset block in
     * selectAnimation is skipped then.
     */
    private Animator currentAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "EditModeActivity");
        setContentView(R.layout.activity_edit_mode);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        bindViews();

        editAnimation = PreferenceStore.getIntPreference(R.string.key_edit_animation, 0);
        updateSelection();
    }

    @Override
    protected void onStop() {
        // Reports the final choice each time the screen stops, not each tap.
        Analytics.trackAnimationEvent(getResources().getString(R.string.title_edit_animation), editAnimation, getResources());
        super.onStop();
    }

    private void updateSelection() {
        // Hides the previous row's marker before showing the new one, so only one row is marked;
        // selectedIcon is still null on the first call from onCreate.
        if (selectedIcon != null)
            selectedIcon.setVisibility(View.GONE);
        switch (editAnimation) {
            case 0:
                wobbleIcon.setVisibility(View.VISIBLE);
                selectedIcon = wobbleIcon;
                selectedLayout = wobbleLayout;
                break;
            case 1:
                jumpIcon.setVisibility(View.VISIBLE);
                selectedIcon = jumpIcon;
                selectedLayout = jumpLayout;
                break;
            case 2:
                tiltIcon.setVisibility(View.VISIBLE);
                selectedIcon = tiltIcon;
                selectedLayout = tiltLayout;
                break;
            case 3:
                danceIcon.setVisibility(View.VISIBLE);
                selectedIcon = danceIcon;
                selectedLayout = danceLayout;
                break;
            // A stored value outside 0 to 3 marks no row and leaves selectedIcon and
            // selectedLayout as they were.
            default:
                break;
        }
    }

    private void bindViews() {
        wobbleLayout = (RelativeLayout) findViewById(R.id.rel_wobble);
        jumpLayout = (RelativeLayout) findViewById(R.id.rel_jump);
        tiltLayout = (RelativeLayout) findViewById(R.id.rel_tilt);
        danceLayout = (RelativeLayout) findViewById(R.id.rel_dance);
        wobbleLayout.setOnClickListener(optionClickListener);
        jumpLayout.setOnClickListener(optionClickListener);
        danceLayout.setOnClickListener(optionClickListener);
        tiltLayout.setOnClickListener(optionClickListener);
        wobbleIcon = (ImageView) findViewById(R.id.viWobble);
        jumpIcon = (ImageView) findViewById(R.id.viJump);
        tiltIcon = (ImageView) findViewById(R.id.viTilt);
        danceIcon = (ImageView) findViewById(R.id.viDance);
    }

    /**
     * Maps each row's view id to its animation index; the dance case falls into the default break,
     * which has the same effect as its own break.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rel_wobble:
                    selectAnimation(0);
                    break;
                case R.id.rel_jump:
                    selectAnimation(1);
                    break;
                case R.id.rel_tilt:
                    selectAnimation(2);
                    break;
                case R.id.rel_dance:
                    selectAnimation(3);
                default:
                    break;
            }
        }
    };

    private void selectAnimation(int i) {
        editAnimation = i;
        ViewAnimations.refreshItemAnimations(getApplicationContext(), editAnimation);
        saveAnimationPref();

        // end current animation
        if (currentAnimator != null) {
            // selectedLayout still points at the previous row here, so its layer type, rotation
            // and scale are reset to neutral before updateSelection replaces it; doing this
            // afterwards would reset the new row and leave the old one tilted or scaled.
            currentAnimator.end();
            selectedLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            selectedLayout.setRotation(0);
            selectedLayout.setScaleX(1f);
            selectedLayout.setScaleY(1f);
        }

        updateSelection();
        // For example, tapping the tilt row sets editAnimation to 2, updateSelection points
        // selectedLayout at tiltLayout, and the new animator runs on it.
        currentAnimator = ViewAnimations.createAnimator(selectedLayout, editAnimation, 0);
        currentAnimator.start();
    }

    private void saveAnimationPref() {
        PreferenceStore.setPreference(R.string.key_edit_animation, editAnimation);
    }

    // region Listeners

    public void onBackBtn(View v) {
        try {
            // An IllegalStateException thrown by back navigation is reported through CrashReporter
            // instead of crashing the activity.
            super.onBackPressed();
        } catch (IllegalStateException i) {
            CrashReporter.reportAndLog(i);
        }
    }

    // endregion Listeners
}
