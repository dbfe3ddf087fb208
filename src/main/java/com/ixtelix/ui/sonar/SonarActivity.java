/*
 * Hosts the sonar screen: it loads SONAR ads into targets, plays a chained intro animation, then
 * turns compass readings into headings for CustomSonarGrid, the heading text and the arrow. Sensor
 * updates reach those views only after the needle animation set ends and sets ready. The grid
 * calls back into findTargetsNear during each draw, which picks the targets within 30 degrees
 * either side of its azimuth and positions them. Sensors are registered in onResume and removed in
 * onPause; onStop stops the needle spin and clears the meter image, and onRestart sets them up
 * again.
 */
package com.ixtelix.ui.sonar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class SonarActivity extends AppCompatActivity {

    /**
     * Every target built for this screen; findTargetsNear copies it on each call.
     */
    private ArrayList<SonarTarget> targets = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor gravitySensor;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private CustomSonarGrid grid;
    private TextView azimuthText;
    private View arrow;
    private String azimuthTemplate;
    private ImageView meterGrid;
    /**
     * False until the needle animation set ends; until then, sensor readings do not reach the
     * views.
     */
    private boolean ready;
    private View hotFireView;
    private TextView hotTextView;
    private View rotateHolder;
    private View halfPanel;
    private ImageView needle;
    private ObjectAnimator rotateAnimator;
    /**
     * Holds the set from createNeedleAnimator so onStop can cancel it.
     */
    private AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SonarActivity");

        // Without a network, the activity closes before any view or sensor is set up.
        if (!LauncherUtils.isNetworkConnected(this)) {
            LauncherUtils.showToast(this, R.string.no_internet);
            finish();
            return;
        }


        setContentView(R.layout.activity_sonar);
        meterGrid = (ImageView) findViewById(R.id.meter_grid);
        needle = (ImageView) findViewById(R.id.img_needle);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        azimuthTemplate = getString(R.string.azimuth_template);
        hotTextView = (TextView) findViewById(R.id.text_view_sonar_hot);
        hotFireView = findViewById(R.id.img_hot_fire);
        rotateHolder = findViewById(R.id.half_panel_rotate_holder);
        halfPanel = findViewById(R.id.half_panel);
        grid = (CustomSonarGrid) findViewById(R.id.grid);
        azimuthText = (TextView) findViewById(R.id.text_azimuth);
        arrow = findViewById(R.id.img_arrow);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Positions depend on layout, so they are computed once the fire view is laid out; the
        // listener removes itself so this runs once.
        hotFireView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hotFireView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int[] location = new int[2];
                hotFireView.getLocationOnScreen(location);
                // Moves the fire view, without animating, so its left edge sits at the screen's
                // horizontal centre and it sits lower by its own height; the intro then slides it
                // back.
                int translation = metrics.widthPixels / 2 - location[0];
                hotFireView.animate().translationX(translation).setDuration(0).start();
                hotFireView.animate().translationY(hotFireView.getHeight()).setDuration(0).start();

                startIntroAnimations();
            }
        });
        // The list passed here is the one findTargetsNear reads; with no ads it stays empty and
        // the grid draws only lines.
        ArrayList<AdItem> adItems = AdManager.getAdsFor(this, AdManager.AdPlacement.SONAR, AdManager.AdCategory.GENERAL);
        if (adItems.size() > 0) {
            OfferLoader.buildOffers(this, adItems, targets);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keeps the latest down vector and magnetic vector and recomputes the heading whenever either
     * changes.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        float[] accelerometerValues = new float[3];
        float[] magneticValues = new float[3];
        float[] rotationMatrix = new float[9];
        float[] inclinationMatrix = new float[9];
        float[] orientationAngles = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {

                case Sensor.TYPE_ACCELEROMETER:
                    // Values are copied because the system may reuse the event's array.
                    accelerometerValues = event.values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magneticValues = event.values.clone();
                    break;
                // Gravity writes the same array as the accelerometer, so whichever sensor is
                // registered supplies the down vector.
                case Sensor.TYPE_GRAVITY:
                    accelerometerValues = event.values.clone();
                    break;
                default:
                    return;
            }
            // Rotation matrix based on current readings from accelerometer and magnetometer.
            final boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues,
                    magneticValues);
            // getRotationMatrix fails on readings it cannot use, such as free fall; that update is
            // skipped.
            if (!success) {
                return;
            }

            // Express the updated rotation matrix as three orientation angles.
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // orientationAngles[0] is in radians from -π to π; adding 360 and taking the remainder
            // maps it to 0..360, so -90 becomes 270.
            float azimuth = (float) ((Math.toDegrees(orientationAngles[0]) + 360.0) % 360.0);
            if (ready) {
                // The grid receives the raw heading; its own azimuth moves separately in small
                // steps.
                grid.updateAzimuth(azimuth);
                azimuthText.setText(String.format(azimuthTemplate, (int) azimuth));
                arrow.setRotation(azimuth);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };


    /**
     * Chains four stages, each starting when the previous ends: the fire view and hot text fade
     * and slide in, then the needle set, then the heading text and arrow, then the meter grid
     * fades in.
     */
    private void startIntroAnimations() {
        final ObjectAnimator animFireAlpha = ObjectAnimator.ofFloat(hotFireView, View.ALPHA, 1f).setDuration(1000);
        // Translation targets of 1 bring the fire view back almost to its laid-out place from the
        // offsets set at layout.
        final ObjectAnimator animFireY = ObjectAnimator.ofFloat(hotFireView, View.TRANSLATION_Y, 1f).setDuration(1000);

        final ObjectAnimator animFireX = ObjectAnimator.ofFloat(hotFireView, View.TRANSLATION_X, 1).setDuration(1000);

        final ObjectAnimator animTextViewAlpha = ObjectAnimator.ofFloat(hotTextView, View.ALPHA, 1).setDuration(600);

        // The horizontal slide waits for the 1000 ms rise and fade.
        animFireX.setStartDelay(1000);
        animTextViewAlpha.setStartDelay(1400);

        final AnimatorSet enterHotSet = new AnimatorSet();

        enterHotSet.playTogether(animFireAlpha, animFireY, animFireX, animTextViewAlpha);

        // Building the needle set also starts the endless needle spin at once, outside this chain.
        final AnimatorSet needleSet = createNeedleAnimator();
        final AnimatorSet animatorSet = createAzimuthAnimator();

        final ObjectAnimator animGridAlpha = ObjectAnimator.ofFloat(meterGrid, View.ALPHA, 1).setDuration(1500);

        AnimatorSet allSet = new AnimatorSet();
        allSet.playSequentially(enterHotSet, needleSet, animatorSet, animGridAlpha);
        allSet.start();
    }

    /**
     * Sets pivots from laid-out sizes, so it must run after layout. The needle spin and its
     * fade-in start here on their own delays of 3700 and 3750 ms. The returned set fades in the
     * half panel, its holder and the grid, swings the panel, then marks the screen ready.
     */
    private AnimatorSet createNeedleAnimator() {
        arrow.setPivotY(arrow.getHeight() / 2);
        arrow.setPivotX(arrow.getWidth() / 2);
        // The arrow turns about its centre and is moved down by half its height.
        arrow.setTranslationY(arrow.getHeight() / 2);

        final float rotatePivotX = ((ImageView) rotateHolder).getDrawable().getIntrinsicWidth() / 2;
        // The panel and its holder turn about the bottom middle of the holder's image.
        final float rotatePivotY = ((ImageView) rotateHolder).getDrawable().getIntrinsicHeight();
        rotateHolder.setPivotX(rotatePivotX);
        rotateHolder.setPivotY(rotatePivotY);
        halfPanel.setPivotX(rotatePivotX);
        halfPanel.setPivotY(rotatePivotY);
        final Drawable drawable = this.needle.getDrawable();
        if (drawable != null) {
            this.needle.setPivotX(drawable.getIntrinsicWidth() / 2);
        } else {
            // Without a needle image, the pivot falls back to half the content width.
            this.needle.setPivotX(AppGridLayout.getContentWidth() / 2);
        }
        // The needle turns about a point the grid's height below its top.
        this.needle.setPivotY(grid.getHeight());


        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000).setStartDelay(1000);
        // One full turn from 90 to -270 degrees every 2.5 s, repeated forever at a constant rate.
        rotateAnimator = ObjectAnimator.ofFloat(this.needle, View.ROTATION, 90f, -270f);
        rotateAnimator.setDuration(2500).setStartDelay(3700);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
        final ObjectAnimator needleAlpha = ObjectAnimator.ofFloat(this.needle, View.ALPHA, 1f).setDuration(0);
        needleAlpha.setStartDelay(3750);
        needleAlpha.start();

        // Over 1.5 s after 200 ms, the holder swings from -90 through 0 to -10 while the panel
        // goes from 0 to 90 to 80.
        ObjectAnimator half_panel_rotate_holder = ObjectAnimator.ofFloat(rotateHolder, ImageView.ROTATION, -90f, 0, -10f);
        ObjectAnimator half_panel = ObjectAnimator.ofFloat(halfPanel, ImageView.ROTATION, 0f, 90f, 80f);
        half_panel.setDuration(1500).setStartDelay(200);
        half_panel_rotate_holder.setDuration(1500).setStartDelay(200);

        ObjectAnimator animPanelAlpha = ObjectAnimator.ofFloat(findViewById(R.id.half_panel_bg), View.ALPHA, 1f).setDuration(200);
        ObjectAnimator animPanelHolderAlpha = ObjectAnimator.ofFloat(halfPanel, View.ALPHA, 1f).setDuration(200);
        ObjectAnimator animRotateHolderAlpha = ObjectAnimator.ofFloat(rotateHolder, View.ALPHA, 1f).setDuration(200);
        ObjectAnimator animGridAlpha = ObjectAnimator.ofFloat(grid, View.ALPHA, 1f).setDuration(1000);

        animatorSet.playTogether(animPanelAlpha, animPanelHolderAlpha, animRotateHolderAlpha, animGridAlpha, half_panel_rotate_holder, half_panel);
        // When the set ends, the screen becomes ready for sensor updates, the holder is hidden and
        // the panel's rotation is reset.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ready = true;
                SonarActivity.this.rotateHolder.setAlpha(0);
                SonarActivity.this.halfPanel.setRotation(0);
            }
        });
        return animatorSet;
    }

    /**
     * Shows heading 0, lowers the heading text by a quarter of its height, and returns a set that
     * fades the text and arrow in and lifts the text back.
     */
    private AnimatorSet createAzimuthAnimator() {
        azimuthText.setText(String.format(azimuthTemplate, 0));
        azimuthText.animate().translationY(azimuthText.getHeight() / 4).setDuration(0).start();

        final ObjectAnimator textAlpha = ObjectAnimator.ofFloat(azimuthText, View.ALPHA, 1).setDuration(500);
        final ObjectAnimator arrowAlpha = ObjectAnimator.ofFloat(arrow, View.ALPHA, 1).setDuration(500);
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(azimuthText, View.TRANSLATION_Y, 1).setDuration(500);
        textAlpha.setStartDelay(100);
        translationY.setStartDelay(300);
        // This local set is separate from the animatorSet field.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(textAlpha, arrowAlpha, translationY);
        return animatorSet;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pause left by a tap on a target, so the grid follows the sensors again.
        grid.paused = false;
        // Returns false when the device has no gravity sensor.
        boolean useGravityVector = sensorManager.registerListener(sensorListener, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, magnetometer,
                SensorManager.SENSOR_DELAY_GAME);

        // Gravity readings replace the accelerometer when available.
        if (useGravityVector) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (rotateAnimator != null) {
            rotateAnimator.start();
        }
        if (meterGrid != null) {
            // onStop cleared the meter image; it is set again here before the screen shows.
            meterGrid.setImageResource(R.drawable.img_sonar_circle_meter_grid2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener from every sensor at once.
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // A set the intro has not reached yet keeps its listener, so it still sets ready when it
        // runs after the screen comes back.
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
        meterGrid.setImageBitmap(null);
    }

    /**
     * Returns the targets whose angle lies strictly inside a 60-degree window centred on azimuth,
     * and moves each one to its screen position relative to the window's start. It works on a
     * shallow copy of the list, so the same SonarTarget objects are updated.
     */
    public ArrayList<SonarTarget> findTargetsNear(float azimuth) {
        final ArrayList<SonarTarget> clone = (ArrayList<SonarTarget>) targets.clone();
        final ArrayList<SonarTarget> result = new ArrayList<>();
        // Both edges are wrapped into 0..360. Example: azimuth 100 gives 70..130, and azimuth 10
        // gives min 340 and max 40.
        float min = azimuth - 30f >= 0 ? azimuth - 30f : 360 + azimuth - 30f;
        float max = azimuth + 30f < 360f ? azimuth + 30f : azimuth + 30f - 360;

        if (max > min) {
            for (SonarTarget target : clone) {
                float tAngle = target.getAngle();
                if (tAngle > min && tAngle < max) {
                    target.updatePosition(min);
                    result.add(target);
                }
            }
        } else {
            // The window crosses 0, so a target matches when it is above min or below max. With
            // min 340 and max 40, angles 350 and 20 match and 200 does not.
            for (int i = 0; i < clone.size(); i++) {
                SonarTarget target = clone.get(i);
                float tAngle = target.getAngle();
                if ((tAngle > min && tAngle < 360f) || (tAngle > 0f && tAngle < max)) {
                    target.updatePosition(min);
                    result.add(target);
                }
            }
        }
        return result;
    }
}
