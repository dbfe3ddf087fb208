/*
 * Follows MainActivity's first start from the saved layout: the theme offer dialog, the
 * set-as-default guide with its home chooser, the mascot that opens the tutorial and, once the
 * install time is moved back, the rate prompt. A second test installs no extra theme and expects
 * no theme dialog. A third starts with a themeid extra and expects that theme to be stored after a
 * RESULT_OK. Each test leaves its controller in home for leave to destroy.
 */
package com.ixtelix.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.robolectric.Robolectric;
import com.ixtelix.ui.activities.dialogs.RateBarActivity;
import com.ixtelix.ui.activities.dialogs.SetAsDefaultActivity;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.OffersService;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.dialogs.ThemeDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import static com.ixtelix.ui.activities.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFirstRunTest {
    private ActivityController<MainActivity> home;

    @After
    public void leave() {
        home.pause().stop().destroy();
    }

    /**
     * The package shared by the install calls and the later key_icon_theme check.
     */
    private static final String THEME = "com.example.theme.ocean";

    @Test
    public void firstRunThemeDialogSetAsDefaultGuideMascotTutorialAndRatePrompt() throws Exception {
        loadSavedLayout();
        install(THEME, new IntentFilter("com.example.THEME")); // a pre-installed theme
        Robolectric.buildIntentService(OffersService.class).create().handleIntent(); // started by the app: the theme list
        IntentFilter otherHome = new IntentFilter(Intent.ACTION_MAIN);
        otherHome.addCategory(Intent.CATEGORY_HOME);
        otherHome.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.other.launcher", otherHome); // the device's own launcher is still the default
        // The HOME query resolves only to the other launcher, so this home does not count as the
        // default and starts the guide.
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "com.other.launcher";
        other.activityInfo.name = "com.other.launcher.Main";
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(homeIntent, other);
        home = start(null); // the first start after LoadingActivity
        MainActivity a = home.get();
        // 2500 ms of looper time covers the delayed first-run steps before the started activities
        // are read.
        idle(2500);
        assertFalse(PreferenceStore.getBooleanPreference(R.string.key_is_first_launch, true));
        ShadowActivity.IntentForResult theme = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ThemeDialogActivity.class.getName(), theme.intent.getComponent().getClassName());
        // Request code 3 marks the first-run theme offer; the themeid start below expects 4.
        assertEquals(3, theme.requestCode);
        assertTrue(theme.intent.getStringExtra("text").startsWith("Ocean ")); // not the applied default theme
        clearStarted();
        // Answering the dialog with RESULT_OK moves the first-run flow on to the guide.
        shadowOf(a).receiveResult(theme.intent, Activity.RESULT_OK, null);

        Intent guide = nextStarted();
        assertEquals(SetAsDefaultActivity.class.getName(), guide.getComponent().getClassName());
        // The home is paused, as it would be while the guide's window is in front.
        home.pause();
        ActivityController<SetAsDefaultActivity> helper = Robolectric.buildActivity(SetAsDefaultActivity.class, guide).setup();
        // 7000 ms of looper time lets the guide reach stage 2 and open the home chooser.
        idle(7000);
        Intent chooser = nextStarted();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(2, SetAsDefaultActivity.stage);
        // the fake home (Fake2Activity) was a candidate for that one request only
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, a.getPackageManager().getComponentEnabledSetting(
                new ComponentName(a, Fake2Activity.class)));
        // the user picks this launcher in the chooser
        helper.pause().stop();
        // Removing the other launcher's answer to the HOME intent stands for the user choosing
        // this launcher.
        shadowOf(a.getPackageManager()).removeResolveInfosForIntent(homeIntent, "com.other.launcher");
        home.resume().postResume();
        idle(500);
        ViewGroup content = a.findViewById(R.id.content_frame);
        // The mascot is expected to be the last child added to the content frame, and it carries
        // an img_x view.
        View mascot = content.getChildAt(content.getChildCount() - 1);
        assertTrue(mascot.findViewById(R.id.img_x) != null);
        mascot.performClick(); // the mascot
        assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // a week later (install time recorded at the first start, moved back 8 days) the rate prompt comes
        clearStarted();
        // The install time recorded at the first start must be positive before it is moved back 8
        // days, which is 691200000 ms.
        long installed = PreferenceStore.getLongPreference(R.string.key_time_of_installation, -1L);
        assertTrue(installed > 0);
        PreferenceStore.setPreference(R.string.key_time_of_installation, installed - Duration.ofDays(8).toMillis());
        // A pause and resume makes the home check the install time again.
        home.pause().resume().postResume();
        idle(300);
        Intent rate = nextStarted(); // started from the application context
        while (rate != null && !RateBarActivity.class.getName().equals(rate.getComponent().getClassName())) rate = nextStarted();
        assertNotNull("rate prompt", rate);
    }

    @Test
    public void firstRunWithNoThemeAppGoesOnWithoutTheThemeDialog() throws Exception {
        loadSavedLayout();
        Robolectric.buildIntentService(OffersService.class).create().handleIntent(); // the theme list, holding this app's own
        home = start(null);
        MainActivity a = home.get();
        idle(2500);
        // No activity was started for a result, so no theme dialog was shown.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        ViewGroup content = a.findViewById(R.id.content_frame);
        assertNotNull("the mascot comes next", content.getChildAt(content.getChildCount() - 1).findViewById(R.id.img_x));
    }

    @Test
    public void themeIdExtraOpensThemeDialogAndAppliesTheTheme() throws Exception {
        loadSavedLayout();
        install(THEME, new IntentFilter("com.example.THEME"));
        // First launch is marked done, so only the themeid path can start a dialog.
        PreferenceStore.setPreferenceByKey(app().getString(R.string.key_is_first_launch), false);
        home = start(THEME);
        MainActivity a = home.get();
        ShadowActivity.IntentForResult dialog = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ThemeDialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // Request code 4 marks the dialog opened by the themeid extra.
        assertEquals(4, dialog.requestCode);
        shadowOf(a).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        idle(500);
        assertEquals(THEME, PreferenceStore.getStringPreference(R.string.key_icon_theme, null));
    }
}
