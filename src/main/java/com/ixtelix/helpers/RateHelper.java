/*
 * Decides, from an install timestamp kept in preferences, when to launch the rating screen and
 * when to send one-time loyalty analytics events. recordInstallTime writes that timestamp once,
 * and each show method turns it into elapsed seconds and compares that against fixed thresholds.
 * The key_dont_do_rate flag is shared state: the week reminder sets it, and the week, boost and
 * theme dialogs all check it and skip when it is true. The two tutorial getters read default
 * shared preferences directly and report enabled when the key is absent.
 */
package com.ixtelix.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.dialogs.RateBarActivity;

public class RateHelper {

    /**
     * Thresholds are in seconds and are compared against elapsed seconds computed as doubles from
     * millisecond timestamps.
     */
    private static double ONE_WEEK_IN_SECONDS = 604800.0;
    private static double THREE_DAYS_IN_SECONDS = 259200.0;
    private static double TWENTY_FOUR_HOURS_IN_SECONDS = 86400.0;
    private static double SIX_HOURS_IN_SECONDS = 21600.0;

    public static void recordInstallTime(){

        try {
            // A default of -1 means no timestamp is stored yet, so only the first call writes the
            // install time and later calls leave it untouched.
            if (PreferenceStore.getLongPreference(R.string.key_time_of_installation,-1) == -1){
                PreferenceStore.setPreference(R.string.key_time_of_installation, System.currentTimeMillis());
            }
        }catch (NullPointerException e){
            CrashReporter.reportAndLog(e);
        }
    }

    public static void showRateReminders(Context context) {
        // If no install time was ever stored, the default of 1 ms makes the elapsed time roughly
        // the whole epoch in seconds, which is far above a week, so the week branch runs.
        double elapsedTimeInSeconds = (System.currentTimeMillis() - PreferenceStore.getLongPreference(R.string.key_time_of_installation,1)) / 1000.0;
        // 604800 - seconds in one week

        if (elapsedTimeInSeconds > ONE_WEEK_IN_SECONDS) {
            // The flag defaults to true, so the event is sent on the first qualifying call and
            // then suppressed. Because this branch and the three-day one are exclusive, a first
            // call made after 8 days (691200 s) sends only the 7-day event, never the 3-day one.
            if (PreferenceStore.getBooleanPreference(R.string.is_loyal_user_7_days,true)){
                AppsFlyerLib.getInstance().trackEvent(context, context.getString(R.string.is_loyal_user_7_days),null);
                PreferenceStore.setPreference(R.string.is_loyal_user_7_days,false);
            }
            // Setting key_dont_do_rate after launch means this reminder appears at most once, and
            // it also stops the boost and theme dialogs.
            if (!PreferenceStore.getBooleanPreference(R.string.key_dont_do_rate, false)) {
                // show rate after a week
                Intent i = new Intent(context,RateBarActivity.class);
                i.putExtra("fromBooster",context.getString(R.string.title_after_a_week));
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                PreferenceStore.setPreference(R.string.key_dont_do_rate, true);
            }
        } else if (elapsedTimeInSeconds > THREE_DAYS_IN_SECONDS) {
            if (PreferenceStore.getBooleanPreference(R.string.is_loyal_user_3_days,true)){
                AppsFlyerLib.getInstance().trackEvent(context, context.getString(R.string.is_loyal_user_3_days),null);
                PreferenceStore.setPreference(R.string.is_loyal_user_3_days,false);
            }
        }
    }

    public static boolean isHideAppsTutorialEnabled(@NonNull Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(context.getString(R.string.is_hide_apps_tutorial), true);
    }

    public static boolean isFolderTutorialEnabled(@NonNull Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isFolderTutorialEnabled = sharedPreferences.getBoolean(context.getString(R.string.is_folder_tutorial), true);
        return isFolderTutorialEnabled;
    }

    /**
     * Launches the rating screen with a message built around the freed amount, after six hours
     * since install and only while key_dont_do_rate is false. freed must not be null, because
     * toString is called on it.
     */
    public static void showBoostRateDialog(Context context, Long freed) {
        double elapsedTimeInSeconds = (System.currentTimeMillis() - PreferenceStore.getLongPreference(R.string.key_time_of_installation,1)) / 1000.0;
        if (!PreferenceStore.getBooleanPreference(R.string.key_dont_do_rate, false) && elapsedTimeInSeconds > SIX_HOURS_IN_SECONDS) {
            // Stores the elapsed seconds since install, not a wall-clock time, as the moment the
            // dialog was shown.
            PreferenceStore.setPreference(R.string.key_last_time_dialog_shown, (long) elapsedTimeInSeconds);
            Intent i = new Intent(context,RateBarActivity.class);
            String s = context.getString(R.string.title_from_booster1) + " " + freed.toString() + " " + context.getString(R.string.title_from_booster2);
            i.putExtra("fromBooster",s);
            i.putExtra("doSpan",true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // Clears the stored boost amount. key_dont_do_rate is not set here, so later calls can
            // launch the dialog again.
            PreferenceStore.setPreferenceByKey("keyLastBoostFreed",0L);
        }
    }

    /**
     * Launches the rating screen once 24 hours have passed since install. It neither sets
     * key_dont_do_rate nor records a time, so each qualifying call launches it.
     */
    public static void showThemeRateDialog(Context context) {
        double elapsedTimeInSeconds = (System.currentTimeMillis() - PreferenceStore.getLongPreference(R.string.key_time_of_installation, 1)) / 1000.0;
        if (!PreferenceStore.getBooleanPreference(R.string.key_dont_do_rate, false) && elapsedTimeInSeconds > TWENTY_FOUR_HOURS_IN_SECONDS) {
            Intent i = new Intent(context, RateBarActivity.class);
            String s = context.getString(R.string.title_from_theme);
            i.putExtra("fromBooster", s);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
