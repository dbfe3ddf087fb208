/*
 * Checks the scrolling-effect settings screen. Picking an entry sets the preview pager's page
 * transformer and moves the preview a page, and once the screen is left, the home screen's pager
 * uses the same transformer. A second test stores the last entry as the chosen one and shortens
 * the screen so that entry is off it, then checks that choosing another entry still saves the new
 * choice.
 */
package com.ixtelix.ui.activities.settings;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.transform.unused.CubeInTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SetScrollingActivityTest {

    @Test
    public void choosingAnEffectPreviewsItAndTheHomePagerUsesIt() throws Exception {
        ActivityController<MainActivity> home = Home.start();
        // A null transformer means plain scrolling.
        assertNull("plain scroll at first", transformer(home.get().findViewById(R.id.container_view_pager)));
        home.pause().stop();
        SetScrollingActivity screen = Home.<SetScrollingActivity>open(new Intent(RuntimeEnvironment.getApplication(), SetScrollingActivity.class)).get();
        ViewPager preview = screen.findViewById(R.id.container_view_pager);
        int page = preview.getCurrentItem();
        // Entry 3 of the effects array is the entry this test expects to produce a
        // CubeInTransformer.
        assertTrue(Home.click(preview, screen.getResources().getStringArray(R.array.arr_entries_scroll_animation)[3]));
        Home.idle(1000);
        assertTrue("Cube previews", transformer(preview) instanceof CubeInTransformer);
        assertNotEquals("the preview moves a page", page, preview.getCurrentItem());
        screen.onBackBtn(null);

        home.restart();
        home.resume();
        Home.idle(500);
        assertTrue(transformer(home.get().findViewById(R.id.container_view_pager)) instanceof CubeInTransformer);
    }

    @Test
    public void choosingAnEffectWhileTheChosenOneIsBelowTheFold() throws Exception {
        Home.start();
        // Stores index 9 as the chosen effect before the screen opens, so the screen starts with
        // that entry selected.
        PreferenceStore.setPreference(R.string.key_scroll_animation, 9); // the last effect was chosen before
        // Qualifiers set after Home.start apply only to what is built afterwards, so the settings
        // screen is laid out 320dp tall.
        RuntimeEnvironment.setQualifiers("h320dp"); // a short screen: the last row is not on it
        SetScrollingActivity screen = Home.<SetScrollingActivity>open(new Intent(RuntimeEnvironment.getApplication(), SetScrollingActivity.class)).get();
        String[] effects = screen.getResources().getStringArray(R.array.arr_entries_scroll_animation);
        // Confirms the setup: entry 9 is not shown, so the screen opens with its chosen entry out
        // of view.
        assertNull(Home.find(screen.getWindow().getDecorView(), effects[9]));
        assertTrue(Home.click(screen.findViewById(R.id.container_view_pager), effects[1]));
        // The -1 default makes a missing preference fail this check instead of passing on a
        // default value.
        assertEquals(1, PreferenceStore.getIntPreference(R.string.key_scroll_animation, -1));
    }

    /**
     * Reads ViewPager's private mPageTransformer field by reflection; this throws
     * NoSuchFieldException if the field has another name.
     */
    private static Object transformer(ViewPager pager) throws Exception {
        Field f = ViewPager.class.getDeclaredField("mPageTransformer");
        f.setAccessible(true);
        return f.get(pager);
    }
}
