/*
 * Checks that picking the jump style in the edit-mode settings screen moves its marker from wobble
 * to jump, and that edit mode on the home screen then plays a scaling animation rather than a
 * rotating one. The home screen is started first, through Home.start, so that its adapters already
 * hold attached cells when the settings screen is closed.
 */
package com.ixtelix.ui.activities.settings;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.holders.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditModeActivityTest {

    @Test
    public void choosingJumpMarksItAndEditModeJumps() throws Exception {
        MainActivity home = Home.start().get();
        EditModeActivity screen = Home.<EditModeActivity>open(new Intent(RuntimeEnvironment.getApplication(), EditModeActivity.class)).get();
        assertEquals("wobble is the default", View.VISIBLE, screen.findViewById(R.id.viWobble).getVisibility());
        screen.findViewById(R.id.rel_jump).performClick();
        // Lets the click's effects on the two marker views settle before their visibility is read.
        Home.idle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viJump).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.viWobble).getVisibility());
        screen.onBackBtn(null);

        // Takes the first attached view whose holder has a view type other than 0, and that cell
        // is the one long-pressed; assertNotNull fails if no such cell is attached.
        View cell = null;
        for (AdapterSection section : home.getAdapters()) {
            for (View v : section.getAttachedViews()) {
                if (cell == null && ((BaseViewHolder) v.getTag(R.string.tagViewHolder)).getItemViewType() != 0) {
                    cell = v;
                }
            }
        }
        assertNotNull(cell);
        assertTrue(cell.performLongClick());
        Home.idle(300);
        // The flag is static on MainActivity, so it is read from the class and not from the home
        // instance.
        assertTrue(MainActivity.editMode);
        Animator animator = ((BaseViewHolder) cell.getTag(R.string.tagViewHolder)).animator;
        assertTrue(animator.isStarted());
        Set<String> animated = new HashSet<>();
        // Flattens any nested AnimatorSets into the property names they animate, so the check
        // holds however the holder groups its animators.
        properties(animator, animated);
        assertTrue("jump scales the icons: " + animated, animated.contains("scaleX") && !animated.contains("rotation"));
    }

    /**
     * Walks the animator tree depth-first and adds each ObjectAnimator's property name; animators
     * of any other kind add nothing and are passed over.
     */
    private static void properties(Animator a, Set<String> into) {
        if (a instanceof ObjectAnimator) {
            into.add(((ObjectAnimator) a).getPropertyName());
        } else if (a instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) a).getChildAnimations()) {
                properties(child, into);
            }
        }
    }
}
