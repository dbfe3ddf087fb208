package com.ixtelix.ui.activities.settings;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixtelix.R;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.transform.unused.CubeInTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SetScrollingActivityTest {

    @Test
    public void choosingAnEffectPreviewsItAndTheHomePagerUsesIt() throws Exception {
        ActivityController<MainActivity> home = Home.start();
        assertNull("plain scroll at first", transformer(home.get().findViewById(R.id.container_view_pager)));
        home.pause().stop();
        SetScrollingActivity screen = Home.<SetScrollingActivity>open(new Intent(RuntimeEnvironment.getApplication(), SetScrollingActivity.class)).get();
        ViewPager preview = screen.findViewById(R.id.container_view_pager);
        int page = preview.getCurrentItem();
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

    private static Object transformer(ViewPager pager) throws Exception {
        Field f = ViewPager.class.getDeclaredField("mPageTransformer");
        f.setAccessible(true);
        return f.get(pager);
    }
}
