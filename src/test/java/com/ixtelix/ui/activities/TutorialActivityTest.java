/*
 * Pages through TutorialActivity's four gesture pages by tapping each page's action text. At each
 * page it checks that the gesture text is shown in order and that only the last action reads
 * "done"; the activity must finish only after that last tap.
 */
package com.ixtelix.ui.activities;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TutorialActivityTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    private static TextView shown(TutorialActivity tutorial, int page, int id) {
        // Pager fragments are tagged with the container id and the position, so this finds the
        // fragment for a page; it throws if that page's fragment has no view.
        return (TextView) tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + page).getView().findViewById(id);
    }

    @Test
    public void pagesThroughTheGesturesAndFinishesOnTheLast() {
        // the home screen measures the grid (infinite scroll on by default) before the tutorial is offered
        new AppGridLayout(Robolectric.buildActivity(MainActivity.class).get());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        idle(500);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.container);
        String[] gestures = {tutorial.getString(R.string.down2), tutorial.getString(R.string.up2),
                tutorial.getString(R.string.down1), tutorial.getString(R.string.up1)};
        for (int page = 0; page < gestures.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(gestures[page], shown(tutorial, page, R.id.tutorialTv).getText().toString());
            TextView action = shown(tutorial, page, R.id.action_text);
            // Only page 3 should show "done"; on pages 0 to 2 the comparison must be false.
            assertEquals(page == 3, tutorial.getString(R.string.done).contentEquals(action.getText()));
            assertFalse(tutorial.isFinishing());
            action.performClick();
            // The long idle lets the page change finish before the next page is checked.
            idle(1500);
        }
        // Finishing comes only after the fourth tap, since each earlier pass asserted the activity
        // was still running.
        assertTrue(tutorial.isFinishing());
    }
}
