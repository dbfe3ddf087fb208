/*
 * Checks SonarActivity and its CustomSonarGrid, with sensors from Robolectric's shadow
 * SensorManager and six offers loaded through StandInAds as targets. The gravity and magnetic
 * field sensors are added before the activity is built, so it can register for them. turnTo then
 * sends one reading pair to set the heading. Native graphics mode lets the grid draw into real
 * bitmaps, which are scanned for pixels to find where its lines fall. The tests advance the paused
 * main looper in 20 ms frames through the intro before the readout follows the compass.
 */
package com.ixtelix.ui.sonar;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.StandInAds;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11 job 5: the Hot Sonar, turned by Robolectric's sensors, with the StartApp stand-in's offers as targets. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SonarActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SonarActivity sonar;
    private Sensor gravity;
    private Sensor magnetometer;

    /** A flat phone whose top points azimuth degrees east of north (0, 90 or 270). */
    private void turnTo(int azimuth) {
        // Gravity is straight down the z axis, and the field keeps a vertical -40 with a
        // horizontal 22 along +y for 0, along -x for 90 and along +x otherwise.
        float[] field = azimuth == 0 ? new float[]{0, 22, -40} : new float[]{azimuth == 90 ? -22 : 22, 0, -40};
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Gravity is sent first and the magnetometer second, so the heading is worked out once
        // both readings are in.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());
    }

    private String readout() {
        return ((TextView) sonar.findViewById(R.id.text_azimuth)).getText().toString();
    }

    /** x of the first vertical grid line the grid draws (the lines are its only drawing at the top). */
    private int firstGridLine(CustomSonarGrid grid) {
        // Draws the whole grid into a transparent bitmap and scans row 2 from the left for the
        // first non-transparent pixel; -1 means no line reached that row.
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++)
            if (bitmap.getPixel(x, 2) != 0) return x;
        return -1;
    }

    @Test
    public void afterTheIntroTheGridTurnsWithTheCompassShowsTheOffersAndATapOpensOne() throws Exception {
        ShadowChoreographer.setPaused(true);
        String[] titles = {"Alpha Chat", "Beta Maps", "Gamma Music", "Delta Notes", "Epsilon Clock", "Zeta Camera"};
        String[] images = {"chat", "maps", "music", "notes", "clock", "camera"};
        NativeAdDetails[] ads = new NativeAdDetails[6];
        for (int i = 0; i < 6; i++)
            ads[i] = new NativeAdDetails(titles[i], "http://127.0.0.1:8089/images/app-" + images[i] + ".png", "com.ad" + i, "Tools", 4f);
        StandInAds.load(app, ads);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensors are kept in fields because turnTo sends events for these same objects.
        shadowOf(sensors).addSensor(gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        sonar = Robolectric.buildActivity(SonarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        turnTo(90);
        // A turn during the intro leaves the readout at 0°.
        assertEquals("0°", readout()); // the intro is still running
        // 350 frames of 20 ms advance 7 s, past the intro.
        for (int i = 0; i < 350; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the intro, about 6 s, in frames

        CustomSonarGrid grid = (CustomSonarGrid) sonar.findViewById(R.id.grid);
        turnTo(0);
        assertEquals("0°", readout());
        assertEquals(0, firstGridLine(grid));
        turnTo(90);
        assertEquals("90°", readout());
        assertEquals(90f, sonar.findViewById(R.id.img_arrow).getRotation(), 0.01f);
        // With a column a fifth of the width standing for 180°, a 90° turn moves the first line
        // half a column: 100 px on a 1000 px grid, within 1.5 px.
        assertEquals(grid.getWidth() / 10f, firstGridLine(grid), 1.5f); // a column (a fifth of the width) is 180°

        // every offer is a target somewhere around the compass, with its picture once loaded
        Set<String> seen = new TreeSet<>();
        // Sampling every 20° around the circle collects target titles into a sorted set, which
        // must hold all six offers.
        for (int azimuth = 0; azimuth < 360; azimuth += 20)
            for (SonarTarget target : sonar.findTargetsNear(azimuth)) seen.add(target.getOffer().getTitle());
        assertEquals(new TreeSet<>(java.util.Arrays.asList(titles)), seen);
        // Waits until every target near 359° has its picture loaded.
        idleUntil(() -> {
            for (SonarTarget target : sonar.findTargetsNear(359f)) if (target.getBitmap() == null) return false;
            return true;
        });

        // the loaded offers fade in to full and stay there
        Bitmap frame = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        // Twelve draws give the fade-in time to finish, after which every target must be fully
        // opaque at alpha 255.
        for (int i = 0; i < 12; i++) grid.draw(new Canvas(frame));
        for (SonarTarget near : sonar.findTargetsNear(359f)) assertEquals(255, near.getPaint().getAlpha());

        // a drag to the right at a small azimuth moves the grid's lines with the finger
        turnTo(0);
        long t = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, 5, 0));
        // After a 100 px drag right at heading 0, the first line is expected at width / 5 - 50,
        // e.g. 150 px on a 1000 px grid.
        assertEquals(grid.getWidth() / 5f - 50, firstGridLine(grid), 1.5f);
        grid.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, 5, 0));

        SonarTarget target = sonar.findTargetsNear(359f).get(0);
        assertNotNull(target.getBitmap());
        float x = target.getBounds().exactCenterX(), y = target.getBounds().exactCenterY();
        // A DOWN at the centre of the target's bounds counts as a tap: it must record one click on
        // the offer and pause the grid.
        grid.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(1, ((StartAppAdItem) target.getOffer()).getDetails().clicks);
        assertTrue(grid.paused);
    }

    @Test
    public void leavingDuringTheIntroAndComingBackStillTurnsWithTheCompass() {
        ShadowChoreographer.setPaused(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<SonarActivity> screen = Robolectric.buildActivity(SonarActivity.class).setup();
        sonar = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Leaves and comes back 100 ms in, while the intro is still running.
        screen.pause().stop().restart().resume();
        for (int i = 0; i < 350; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        turnTo(90);
        assertEquals("90°", readout());
    }
}
