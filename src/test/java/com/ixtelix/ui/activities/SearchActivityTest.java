/*
 * Covers two behaviours of SearchActivity. A query submitted from the keyboard opens a web search
 * with the query URL-encoded. When the field gains focus without the contacts permission, a hint
 * appears; tapping it starts PermissionsActivity, and a refusal stores a preference that stops the
 * hint coming back. open builds the activity and finds the search view, so it must run before
 * focusField, which uses that view.
 */
package com.ixtelix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.customviews.CustomSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.idle;
import static com.ixtelix.ui.customviews.CustomConstraintLayoutTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchActivityTest {
    /**
     * tap uses this text to pick the hint under the mascot view, so it must equal the text shown
     * exactly.
     */
    private static final String HINT = "Click me if you want to include Contacts in search";
    /**
     * Both fields are set by open and used by every later step.
     */
    private SearchActivity search;
    private CustomSearchView searchView;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    private void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle(300);
        searchView = (CustomSearchView) search.findViewById(R.id.searchview);
    }

    /** The user puts the cursor into the search field. */
    private void focusField() {
        // Focus is cleared first so that requesting it again is a real focus change even if the
        // field already had focus; without a change, the focus handling would not run.
        searchView.searchAutoComplete.clearFocus();
        searchView.searchAutoComplete.requestFocus();
        idle(300);
    }

    @Test
    public void typedQueryOpensTheWebSearch() {
        // Contacts is granted here, unlike in the hint test, so this test exercises only the query
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open();
        searchView.searchAutoComplete.setText("pizza & beer");
        // Calling onEditorAction with the search action acts as pressing the keyboard's search
        // key.
        searchView.searchAutoComplete.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The query is percent-encoded: spaces become %20 and "&" becomes %26, so "pizza & beer"
        // becomes "pizza%20%26%20beer".
        assertEquals("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID&q=pizza%20%26%20beer", web.getDataString());
    }

    @Test
    public void contactsHintAsksThePermissionUntilRefused() {
        open();
        focusField();
        // Contacts is not granted in this test, so focusing the field shows the hint.
        assertTrue(searchView.spotlight.isShowing());
        tap(search.findViewById(R.id.mascot_root), HINT);
        ShadowActivity.IntentForResult ask = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The request code and the extra key must match what SearchActivity sends
        // PermissionsActivity.
        assertEquals(3, ask.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                ask.intent.getStringArrayExtra("com.ixtelix.EXTRA_PERMISSIONS"));
        // refused: the hint is not shown again
        shadowOf(search).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        // The default passed is true, so reading false proves the refusal wrote the preference.
        assertFalse(PreferenceStore.getBooleanPreference(R.string.key_permmision_contacts, true));
        // Clearing the field means a non-null value after the next focus could only come from a
        // newly created hint.
        searchView.spotlight = null;
        focusField();
        assertNull(searchView.spotlight);
    }
}
