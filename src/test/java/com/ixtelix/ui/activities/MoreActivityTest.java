/*
 * One Robolectric test taps every entry of MoreActivity's grid and records what each one starts,
 * keyed by the entry's label, then checks the expected screen or action for each known label.
 */
package com.ixtelix.ui.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.ixtelix.R;
import com.ixtelix.ui.activities.hideapps.HideAppsIntroActivity;
import com.ixtelix.ui.activities.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MoreActivityTest {

    @Before
    public void setUp() {
        // The choreographer is paused so frames run only as the looper is idled.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Idling 300 ms lets the grid fill before its children are counted.
        idle(300);
        ViewGroup grid = (ViewGroup) more.findViewById(R.id.more_grid);
        Map<String, String> opened = new HashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            // The started intent is read right after each click, so it belongs to the entry just
            // clicked; null means that entry started nothing.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String label = ((TextView) grid.getChildAt(i).findViewById(R.id.item_app_label)).getText().toString();
            assertNotNull(label + " opens nothing", next);
            // An intent with a component is recorded by class name, and one without by its action;
            // Phone, for example, records ACTION_DIAL.
            opened.put(label, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        // Lookups go by label, so a label repeated in the grid would keep only the last entry's
        // intent.
        assertEquals(AllAppsActivity.class.getName(), opened.get("All Apps"));
        assertEquals(WeatherActivity.class.getName(), opened.get("Weather"));
        assertEquals(ThemeStoreActivity.class.getName(), opened.get("Themes"));
        assertEquals(InAppStoreActivity.class.getName(), opened.get("Market"));
        assertEquals(SettingsActivity.class.getName(), opened.get("Be Settings"));
        assertEquals(HideAppsIntroActivity.class.getName(), opened.get("Hide Apps"));
        assertEquals(Intent.ACTION_DIAL, opened.get("Phone"));
    }
}
