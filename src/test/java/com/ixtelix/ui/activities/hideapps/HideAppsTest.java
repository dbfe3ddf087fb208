/*
 * Tests for the hidden-apps feature, driven from the home screen with the gesture helpers of
 * CustomConstraintLayoutTest. A two-finger upward swipe starts the intro the first time and the
 * passcode screen afterwards. The activity it starts is rebuilt by hand from the recorded intent.
 * A passcode chosen and confirmed opens the hidden-apps view, and an app picked there disappears
 * from the home pages. After that the app appears in the drawer and in search only as the
 * visible-in-search preference allows.
 */
package com.ixtelix.ui.activities.hideapps;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.AllAppsActivity;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.SearchActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.customviews.CustomConstraintLayout;
import com.ixtelix.ui.customviews.CustomSearchView;
import com.ixtelix.ui.customviews.HiddenAppsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.findText;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.idle;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.startHome;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.swipe;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HideAppsTest {
    private MainActivity home;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // statics live on from the other test of this class, as they would not in a new process
        HiddenAppsView.isShowing = false;
        home = startHome();
    }

    /** The two-finger swipe up, and the screen it opens, started as the system starts it. */
    private <T extends android.app.Activity> ActivityController<T> swipeUpTwoFingers(Class<T> expected) {
        // The swipe goes up on the content frame with two pointers.
        swipe((CustomConstraintLayout) home.findViewById(R.id.content_frame), 2, 1600, 300);
        idle(300);
        // Robolectric only records the started intent, so the activity is checked by class name
        // and built from that intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        idle(300);
        return controller;
    }

    private static void enter(PassCodeActivity activity, String code) {
        for (char digit : code.toCharArray()) {
            // Each digit is tapped through the view that shows that digit as its text.
            tap(activity.getWindow().getDecorView(), String.valueOf(digit));
        }
        idle(100);
    }

    private PassCodeActivity passCode(Intent intent) {
        return Robolectric.buildActivity(PassCodeActivity.class, intent).setup().get();
    }

    /** Whether the search screen suggests the name once its first letters are typed. */
    private static boolean searchFinds(String name) throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView field = ((CustomSearchView) search.findViewById(R.id.searchview)).searchAutoComplete;
        // Only the first three letters are typed, so a match has to come from the suggestion list.
        field.setText(name.substring(0, 3));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50); // the filter runs on a thread of its own
            idle(50);
        }
        // A suggestion counts only when it equals the full name exactly.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (name.equals(field.getAdapter().getItem(i))) return true;
        }
        return false;
    }

    @Test
    public void introShowsFourPagesOnceThenThePasscode() {
        HideAppsIntroActivity intro = swipeUpTwoFingers(HideAppsIntroActivity.class).get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        View next = intro.findViewById(R.id.next_hide_apps_introduction);
        // The Next button stays hidden on pages 0 to 2 and appears once page 3 is reached.
        for (int page = 1; page < 4; page++) {
            assertTrue(next.getVisibility() != View.VISIBLE);
            pager.setCurrentItem(page, false);
            idle(300);
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(PassCodeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // the intro is shown once: the same swipe now goes straight to the passcode
        swipeUpTwoFingers(PassCodeActivity.class);
    }

    @Test
    public void passcodeGuardsTheHiddenAppsWhichLaunchAndAreGoneFromHomeAndDrawer() throws Exception {
        // isHideAppsTutorial is set false before the swipe, and the swipe then goes to the
        // passcode screen.
        PreferenceStore.setPreferenceByKey("isHideAppsTutorial", false);
        PassCodeActivity gate = swipeUpTwoFingers(PassCodeActivity.class).get();
        // first time: the passcode is chosen and confirmed
        enter(gate, "1234");
        enter(gate, "1234");
        assertTrue(gate.isFinishing());
        assertTrue(HiddenAppsView.isShowing);
        View hidden = home.findViewById(R.id.enlarge_hidden_folder);
        assertNotNull(hidden);

        // choose an app to hide
        hidden.findViewById(R.id.add_remove_hidden_apps).performClick();
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HideAppsListActivity.class.getName(), listIntent.getComponent().getClassName());
        idle(500);
        // Opening the list closes the hidden-apps view.
        assertFalse(HiddenAppsView.isShowing);
        ActivityController<HideAppsListActivity> list = Robolectric.buildActivity(HideAppsListActivity.class, listIntent).setup();
        idle(300);
        tap(list.get().getWindow().getDecorView(), "WhatsApp");
        // Pausing and stopping the list lets it act on the choice, and the 3 s of real and looper
        // time that follow give background work time to finish.
        list.pause().stop();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle(100);
        }
        // gone from the home pages: its cell shows as empty
        boolean found = false;
        for (AdapterSection section : home.getAdapters()) {
            for (int i = 0; i < section.items.size(); i++) {
                // Finds the home cell that holds only the picked app; view type 0 is how that cell
                // shows as empty.
                if (section.items.get(i).items.size() == 1 && "com.whatsapp".equals(section.items.get(i).items.get(0).packageName)) {
                    assertEquals(0, section.getItemViewType(i));
                    found = true;
                }
            }
        }
        assertTrue(found);

        // a wrong passcode is refused
        PassCodeActivity second = passCode(new Intent(home, PassCodeActivity.class));
        enter(second, "9999");
        // A wrong code keeps the screen open and shows the passcode_wrong text in the custom toast
        // layout.
        assertFalse(second.isFinishing());
        assertEquals(home.getString(R.string.passcode_wrong),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_view)).getText().toString());
        assertFalse(HiddenAppsView.isShowing);
        // the right one shows the hidden apps, which launch on tap
        enter(second, "1234");
        assertTrue(second.isFinishing());
        idle(500);
        hidden = home.findViewById(R.id.enlarge_hidden_folder);
        tap(hidden, "WhatsApp");
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the app in the hidden-apps view launches it by its package.
        assertEquals("com.whatsapp", launched.getComponent().getPackageName());

        // and with hidden apps kept out of search, the drawer does not list it
        PreferenceStore.setPreference(R.string.key_visible_in_search, false);
        AllAppsActivity drawer = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        idle(500);
        // The drawer still lists other apps, so the missing entry comes from the setting and not
        // from an empty list.
        assertNotNull(findText(drawer.findViewById(R.id.recyclerView), "Chrome"));
        assertNull(findText(drawer.findViewById(R.id.recyclerView), "WhatsApp"));
        // nor does search find it, which it does with the setting on (its default)
        assertFalse(searchFinds("WhatsApp"));
        // With the setting back on, the same search suggests the hidden app.
        PreferenceStore.setPreference(R.string.key_visible_in_search, true);
        assertTrue(searchFinds("WhatsApp"));
    }
}
