/*
 * Handles Parse push broadcasts whose payload is JSON. handlePushData stores the raw payload as a
 * preference and, based on its hour field, either shows the notification now or asks
 * GcmScheduleService to schedule it. showNotification reads the title, text, image URL, extra
 * value and option, loads the image with Picasso on the main thread and, once it arrives, posts a
 * big-picture notification that opens an activity chosen by the option. The enabled flag, the
 * image Target and the target Intent are static state shared by these steps.
 */
package com.ixtelix.helpers.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.GcmScheduleService;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.ThemeLandingActivity;
import com.ixtelix.ui.activities.ThemeStoreActivity;
import com.ixtelix.ui.activities.WallPaperActivity;
import com.ixtelix.ui.onlinegames.OnlineGamesActivity;
import com.parse.ParsePushBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends ParsePushBroadcastReceiver {

    /**
     * Replaced on each loaded image and read right away to build the PendingIntent.
     */
    private static Intent targetIntent;
    // Picasso holds a Target only weakly: the image's target is kept here until the image arrives.
    private static Target imageTarget;
    /**
     * When false, showNotification does nothing, while handlePushData still stores and schedules
     * payloads.
     */
    public static boolean enabled = true;

    @Override
    protected void onPushReceive(final Context context, Intent intent) {
        super.onPushReceive(context, intent);

        // Parse puts the JSON payload string under the com.parse.Data extra; a malformed one only
        // prints a stack trace.
        String message = intent.getStringExtra("com.parse.Data");
        try {
            handlePushData(message, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("message " + message);
    }

    public static void handlePushData(String message, Context context) throws JSONException {

        // The raw payload is stored before parsing, so it is saved even if the JSON is invalid.
        PreferenceStore.setPreferenceByKey(context.getString(R.string.push_message), message);

        JSONObject json = new JSONObject(message);
        int pushHour = json.getInt("hour");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        // Current hour in device local time, 0 to 23.
        int currentHour = Integer.parseInt(simpleDateFormat.format(Calendar.getInstance().getTime().getTime()));
        int delta = pushHour - currentHour;
        if (delta < 0) {
            // Wraps into the next day, equal to 24 + delta: push hour 9 at hour 14 gives -5, then
            // 19.
            delta = 24 - delta * -1;
        }
        // A difference of 0 shows the notification now; otherwise the hour difference goes to
        // GcmScheduleService.
        if (delta == 0) {
            showNotification(message, context);
        } else {
            GcmScheduleService.schedulePushNotification(context, delta);
        }

    }

    public static void showNotification(String message, final Context context) {

        if (enabled) {
            // All five keys title1, content, b, putExtra and opt are required; a missing one
            // throws JSONException, caught below, and no notification appears.
            try {

                Logger.log("message : ", message);
                JSONObject json = new JSONObject(message);

                final String title = json.getString("title1");
                final String content = json.getString("content");
                final String imageUrl = json.getString("b");
                final String extraValue = json.getString("putExtra");
                final String option = json.getString("opt");


                // Picasso's into must run on the main thread, so the load is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                        .setContentTitle(title)
                                        .setAutoCancel(true)
                                        .setContentText(content)
                                        .setSmallIcon(R.drawable.ic_notification_theme);


                                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap);

                                // theme and wallpaper open their screens with extraValue under
                                // different extra keys, onlineGames opens the store or games
                                // screen depending on MyApplication.migrate_to_sites, and any
                                // other option opens MainActivity after setting
                                // MainActivity.pendingPushDialog.
                                switch (option) {
                                    case "theme": {
                                        Logger.debug("Push for theme");
                                        targetIntent = new Intent(context, ThemeLandingActivity.class);
                                        targetIntent.putExtra("extraId", extraValue);
                                        notificationStyle.setSummaryText(context.getString(R.string.press_on_the_picture));
                                        break;
                                    }
                                    case "wallpaper": {
                                        Logger.debug("Push for background");
                                        targetIntent = new Intent(context, WallPaperActivity.class);
                                        targetIntent.putExtra("parseObject", extraValue);
                                        notificationStyle.setSummaryText("Press on the picture to get this wallpaper");
                                        break;
                                    }
                                    case "onlineGames": {
                                        if (MyApplication.migrate_to_sites) {
                                            mBuilder.setContentTitle("New Theme!");
                                            mBuilder.setContentText(context.getString(R.string.press_on_the_picture));
                                            notificationStyle.setSummaryText(context.getString(R.string.press_on_the_picture));
                                            targetIntent = new Intent(context, ThemeStoreActivity.class);
                                        } else {
                                            Logger.debug("Push for onlineGames");
                                            targetIntent = new Intent(context, OnlineGamesActivity.class);
                                            notificationStyle.setSummaryText(context.getString(R.string.press_on_the_picture));
                                            notificationStyle.setSummaryText("Press on the picture to get this game");
                                        }

                                        break;
                                    }
                                    default: {
                                        targetIntent = new Intent(context, MainActivity.class);
                                        MainActivity.pendingPushDialog = true;
                                        break;
                                    }
                                }

                                mBuilder.setStyle(notificationStyle);
                                mBuilder.setPriority(Notification.PRIORITY_MAX);

                                // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent
                                // for the same activity is reused and its extras are replaced by
                                // this push's.
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                mBuilder.setContentIntent(contentIntent);
                                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // The fixed id 1315 makes each new push replace the previous
                                // notification instead of adding another.
                                mNotificationManager.notify(1315, mBuilder.build());
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        };
                        // Uses the Context stored in AppContext, so AppContext.setContext must
                        // have run before a notification is shown.
                        Picasso.with(AppContext.getInstance().getContext()).load(imageUrl).into(imageTarget);


                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
