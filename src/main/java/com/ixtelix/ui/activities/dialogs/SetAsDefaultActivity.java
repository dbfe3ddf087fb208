/*
 * Guides the user through choosing the home app in up to two passes, coordinated by the static
 * stage field so the flow survives a new instance. onResume branches on stage: 0 plays stage one,
 * whose last animation opens the home chooser and sets 2. At 2, stage two plays and opens the
 * chooser again, setting 4. Returning at 1, 3 or 4 resets stage to 0 and finishes. onStop always
 * finishes the activity and resets stage 1 or 3 to 0. The icon's slide target is measured during
 * stage one and kept in static fields for stage two.
 */
package com.ixtelix.ui.activities.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;

public class SetAsDefaultActivity extends AppCompatActivity {

    /**
     * Static so the offsets computed in stage one are still available to a later instance running
     * stage two. They stay 0 if stage one's icon animation never ended in this process.
     */
    private static int iconTargetY;
    private static int iconTargetX;
    private ImageView icon;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private RelativeLayout topBar;
    private View background;
    private ImageView arrow;
    private final String tag = "SetAsDefaultActivity";

    /**
     * Shared by every instance. Only onResume, onStop and the two chooser callbacks change it.
     */
    public static int stage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SetAsDefaultActivity");
        Crashlytics.setString(tag, "onCreate");
        setContentView(R.layout.activity_choice_helper);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 0: not started, 2: first chooser shown, 1/3/4: returning from the chooser
        switch (stage) {
            case 0:
                Crashlytics.setString(tag, "STAGE 1");
                startStageOneAnimation();
                // Stays 1 until the arrow animation ends and opens the chooser, which sets 2.
                stage = 1;
                break;

            case 1:
            case 3:
            case 4:
                Crashlytics.setString(tag, "STAGE 3");
                // Coming back while stage one or two is still running, or after the second
                // chooser, ends the flow and starts the next one from 0.
                stage = 0;
                finish();
                break;

            case 2:
                Crashlytics.setString(tag, "STAGE 2");
                startStageTwoAnimation();
                stage = 3;
                break;
        }
    }

    @Override
    protected void onStop() {
        Crashlytics.setString(tag, "onStop");
        super.onStop();
        // Stages 2 and 4 survive a stop, so the next onResume after a chooser plays stage two or
        // ends the flow.
        if (stage == 1 || stage == 3) {
            stage = 0;
        }
        // Finishes on every stop, so each return to this screen is a new instance that relies only
        // on the static fields.
        finish();
    }

    private void bindViews() {
        background = findViewById(R.id.background);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        icon = (ImageView) findViewById(R.id.icon);
        arrow = (ImageView) findViewById(R.id.arrow);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
    }

    private void startStageOneAnimation() {
        ViewAnimations.playAlpha(background, 0, 300, 0, 0.4f);
        ViewAnimations.fadeIn(topBar, 300, 200);
        ViewAnimations.playFadeScale(icon, 600, 300, 0.5f, 1.0f, new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                Crashlytics.setString(tag, "startAnimationStageOne 1");
                icon.setLayerType(View.LAYER_TYPE_NONE, null);
                // Measured after the icon's fade-scale ends, once layout has run. Y centres the
                // icon in the top bar and then lifts it by 16 dp. X is half of text2's width plus
                // half of the icon's, used negated to move the icon left. For example, a 200 px
                // bar, a 48 px icon and 16 dp = 32 px give 100 − 24 − 32 = 44. A 300 px text2
                // gives X = 150 + 24 = 174, a shift of −174.
                iconTargetY = (topBar.getMeasuredHeight() / 2) - (icon.getMeasuredHeight() / 2) - LauncherUtils.dpToPx(16);
                iconTargetX = (text2.getMeasuredWidth() / 2) + (icon.getMeasuredWidth() / 2);
                ViewAnimations.slideTranslate(icon, 1500, 300, 0, -iconTargetX, 0, iconTargetY, null);
                Crashlytics.setString(tag, "startAnimationStageOne 2");
            }
        });
        // The text and arrow steps are staggered by their first timing argument: 800, 2400, 3100,
        // 3600 and 5600.
        ViewAnimations.slideInWithAlpha(text1, 800, 200, 0, 30, null);
        ViewAnimations.fadeOut(text1, 2400, 100);
        ViewAnimations.slideInWithAlpha(text2, 3100, 300, 0, 30, null);
        ViewAnimations.slideInWithAlpha(text3, 3600, 200, 0, 30, null);
        ViewAnimations.fadeIn(arrow, 5600, 300);
        ViewAnimations.slideTranslate(arrow, 5600, 400, 0, 0, 0, LauncherUtils.dpToPx(40), new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                Crashlytics.setString(tag, "startAnimationStageOne 3");
                Logger.debug("isFinishing(): " + isFinishing());
                // If onStop has already finished the activity, no chooser opens and stage stays as
                // onStop left it.
                if (!isFinishing()) {
                    LauncherUtils.showHomeChooser(SetAsDefaultActivity.this);
                    stage = 2;
                    Logger.debug("Status changed: STATUS_FIRST_STAGE_FINISHED");
                }
                Crashlytics.setString(tag, "startAnimationStageOne 4");
            }
        });
    }

    private void startStageTwoAnimation() {
        Crashlytics.setString(tag, "startAnimationStageTwo 1");
        // Stage two uses only text4, so stage one's instructions are hidden.
        text2.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);
        ViewAnimations.playAlpha(background, 0, 300, 0, 0.4f);
        ViewAnimations.fadeIn(topBar, 300, 200);
        ViewAnimations.playFadeScale(icon, 600, 300, 0.5f, 1.0f, null);
        // Reuses the static targets from stage one instead of measuring again.
        ViewAnimations.slideTranslate(icon, 600, 300, 0, -iconTargetX, 0, iconTargetY, null);
        ViewAnimations.slideInWithAlpha(text4, 700, 200, 0, 30, null);
        ViewAnimations.fadeIn(arrow, 2700, 300);
        ViewAnimations.slideTranslate(arrow, 2700, 400, 0, 0, 0, LauncherUtils.dpToPx(40), new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                Crashlytics.setString(tag, "startAnimationStageTwo 2");
                arrow.setLayerType(View.LAYER_TYPE_NONE, null);
                Logger.debug("isFinishing(): " + isFinishing());
                if (!isFinishing()) {
                    LauncherUtils.showHomeChooser(SetAsDefaultActivity.this);
                    // Stage 4 makes the next onResume end the flow.
                    stage = 4;
                    Logger.debug("Status changed: STATUS_SECOND_STAGE_FINISHED");
                }
            }
        });
    }
}
