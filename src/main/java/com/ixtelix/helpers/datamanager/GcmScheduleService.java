/*
 * Runs three one-off GcmNetworkManager tasks, told apart by tag: refreshing offers, refreshing
 * online games, and showing a stored push message. Because one-off tasks run once, the offers and
 * games handlers schedule their next run each time they execute. onInitializeTasks re-registers
 * both when GcmNetworkManager asks for tasks to be initialized. secondsUntilHour sets where each
 * execution window starts.
 */
package com.ixtelix.helpers.datamanager;

import android.content.Context;
import android.content.Intent;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.games.GameCategories;
import com.ixtelix.helpers.datamanager.games.GameLoader;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.helpers.utils.PushNotification;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.TaskParams;

import java.util.Calendar;

public class GcmScheduleService extends GcmTaskService {

    @Override
    public void onInitializeTasks() {

        super.onInitializeTasks();
        scheduleOffers(this);
        if (!MyApplication.gamesDisabled) {
            scheduleOnlineGames(this);
        }
    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        final String tag = taskParams.getTag();
        Logger.debug("GcmScheduleService TASK_TAG: " + tag);

        // Game categories are cleared before a background thread reloads them, and top games load
        // once that finishes. The next run is scheduled right away, without waiting for the load.
        if ("updateOnlineGames".equals(tag)) {
            // update top games
            GameCategories.clearAll();
            new Thread(new GameLoader(new GameLoader.GameLoadListener() {
                @Override
                public void onLoaded() {
                    GameLoader.loadTopGames();
                }
            })).start();
            scheduleOnlineGames(this);

        } else if ("updateOffers".equals(tag)) {
            // check for new offers
            AdManager.loadAds(getApplicationContext());
            // loadAds does not reschedule GCM, so this call keeps the offers cycle going.
            scheduleOffers(this);

        } else if ("pushNotification".equals(tag)) {
            Context appContext = AppContext.getInstance().getContext();
            PushNotification.showNotification(PreferenceStore.getStringPreference(R.string.push_message, ""), appContext);
            // The message is removed after being shown, so a later run does not repeat it.
            PreferenceStore.removePreference(R.string.push_message);
        }
        // 0 is GcmNetworkManager.RESULT_SUCCESS, returned for every branch, including unknown
        // tags.
        return 0;
    }

    /**
     * The window opens at secondsUntilHour(6) and stays open one hour. At 07:xx it runs from 7200
     * to 10800 s; at 14:xx from 21600 to 25200 s. setUpdateCurrent replaces a pending task with
     * the same tag, and network state 0 requires a connection.
     */
    static void scheduleOffers(Context context) {

        final int loadSecondsStart = secondsUntilHour(6);
        final int loadSecondsEnd = loadSecondsStart + 60 * 60;
        OneoffTask offersTask = new OneoffTask.Builder()
                .setService(GcmScheduleService.class)
                .setTag("updateOffers")
                .setUpdateCurrent(true)
                .setRequiredNetwork(0)
                .setRequiresCharging(false)
                .setExecutionWindow(loadSecondsStart, loadSecondsEnd)
                .build();

        try {
            GcmNetworkManager.getInstance(context).schedule(offersTask);
        } catch (IllegalArgumentException e) {
            CrashReporter.reportAndLog(e);
            // Fall back to the offers service
            context.startService(new Intent(context, OffersService.class));
        }
    }

    /**
     * The window opens at secondsUntilHour(72) and stays open four hours. At 20:xx that is 259200
     * to 273600 s.
     */
    static void scheduleOnlineGames(Context context) {

        final int loadSecondsStart = secondsUntilHour(72);
        final int loadSecondsEnd = loadSecondsStart + 4 * 60 * 60;
        OneoffTask onlineGamesTask = new OneoffTask.Builder()
                .setService(GcmScheduleService.class)
                .setTag("updateOnlineGames")
                .setUpdateCurrent(true)
                .setRequiredNetwork(0)
                .setRequiresCharging(false)
                .setExecutionWindow(loadSecondsStart, loadSecondsEnd)
                .build();
        try {
            GcmNetworkManager.getInstance(context).schedule(onlineGamesTask);
        } catch (IllegalArgumentException e) {
            CrashReporter.reportAndLog(e);
        }
    }

    /**
     * The window is hours * 3600 to 60 s later, with no network requirement. With hours 0 it runs
     * within the first minute.
     */
    public static void schedulePushNotification(Context context, int hours) {

        OneoffTask pushTask = new OneoffTask.Builder()
                .setService(GcmScheduleService.class)
                .setTag("pushNotification")
                .setUpdateCurrent(true)
                .setExecutionWindow(hours * 60 * 60, hours * 60 * 60 + 60)
                .build();
        try {
            GcmNetworkManager.getInstance(context).schedule(pushTask);
        } catch (IllegalArgumentException e) {
            CrashReporter.reportAndLog(e);
        }
    }

    // Before 9 o'clock: seconds until 9; otherwise the given number of hours in seconds
    private static int secondsUntilHour(int hour) {

        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Only the hour is read, so at 08:59 this returns 3600. At 03:xx it returns 21600 whatever
        // the argument is.
        return now < 9 ? ((9 - now) * 3600) : hour * 3600;
    }
}
