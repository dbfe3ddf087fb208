/*
 * Each test opens one dialog activity from an explicit intent, presses a button, and checks the
 * result code, the finishing state, or what was started. The theme and exit dialogs are opened
 * twice, once per button, because each press finishes the activity. The exit dialog is reached
 * through LauncherUtils.showDialog on a settings screen and rebuilt from the intent that call
 * starts for result. The after-push dialog is checked by what the application starts next.
 */
package com.ixtelix.ui.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.settings.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DialogsTest {

    @Test
    public void themeDialogConfirmsOrCancels() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The text and the positive label reach the dialog through the extras.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), ThemeDialogActivity.class)
                .putExtra("text", "Blue theme").putExtra("positiveText", "Sure");
        ThemeDialogActivity dialog = Home.<ThemeDialogActivity>open(ask).get();
        assertEquals("Blue theme", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Confirming both sets RESULT_OK and sets the static themeConfirmed flag.
        assertTrue(MainActivity.themeConfirmed);

        dialog = Home.<ThemeDialogActivity>open(ask).get();
        dialog.findViewById(R.id.icon_x).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void exitDialogAnswersAsItsButtonsSay() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity host = Home.open(new Intent(RuntimeEnvironment.getApplication(), com.ixtelix.ui.activities.settings.SettingsActivity.class)).get();
        // The dialog started by this call is rebuilt from its intent and is shown to carry the
        // exit text.
        LauncherUtils.showDialog(host, 11);
        Intent exit = shadowOf(host).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Home.<DialogActivity>open(exit).get();
        assertEquals(host.getString(R.string.setting_exit_txt), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // In the exit dialog the negative button cancels.
        dialog.findViewById(R.id.button_negative).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // in the exit dialog the X means leave, as does back
        dialog = Home.<DialogActivity>open(exit).get();
        dialog.findViewById(R.id.icon_x).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void afterPushDialogOpensTheHomeChooserOrJustCloses() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DialogAfterPushActivity.class);
        DialogAfterPushActivity after = Home.<DialogAfterPushActivity>open(open).get();
        after.findViewById(R.id.set_as_default_button).performClick();
        // Reading the next started activity also consumes it, so the check after the X press sees
        // only what that press started.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The set-as-default button starts an intent with the home category, which lets the user
        // pick a home app.
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(after.isFinishing());

        after = Home.<DialogAfterPushActivity>open(open).get();
        after.findViewById(R.id.button_x).performClick();
        // Closing with X starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(after.isFinishing());
    }
}
