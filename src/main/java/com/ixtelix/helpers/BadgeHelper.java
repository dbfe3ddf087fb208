package com.ixtelix.helpers;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppItem;
import com.ixtelix.services.NotificationCountService;

/**
 * Unread counts shown on the home icons: missed calls on Phone, unread SMS on Messages, and the
 * notifications of any other app (read through NotificationCountService once notification access
 * is granted).
 */
public class BadgeHelper {
    private static final String KEY_MISSED_CALLS_SEEN = "keyMissedCallsSeen";

    /**
     * A new app can carry a badge; the user chooses it in SetBadgesActivity.
     */
    public static void markBadged(AppItem item) {
        item.hasBadge = true;
    }

    /**
     * The Phone entry was opened: missed calls up to now count as seen.
     */
    public static void saveMissedCallBadge(Context context) {
        PreferenceStore.setPreferenceByKey(KEY_MISSED_CALLS_SEEN, System.currentTimeMillis());
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(new ComponentName(context, NotificationCountService.class).flattenToString());
    }

    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // help banner over the settings screen; MainActivity removes it when the user comes back
        context.startService(new Intent(context, com.ixtelix.services.AccessibilityEnableScreenService.class));
    }

    static int countFor(Context context, AppItem item) {
        if (item.packageName.equals(LauncherUtils.getStringInEnglish(R.string.appPhone))) {
            if (!PermissionHelper.hasPermission(Manifest.permission.READ_CALL_LOG)) {
                return 0;
            }
            return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.DATE + " > ?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE),
                            String.valueOf(PreferenceStore.getLongPreferenceByKey(KEY_MISSED_CALLS_SEEN, 0L))});
        }
        if (item.packageName.equals(LauncherUtils.getStringInEnglish(R.string.appMessages))) {
            if (!PermissionHelper.hasPermission(Manifest.permission.READ_SMS)) {
                return 0;
            }
            return count(context, Uri.parse("content://sms/inbox"), "read = ?", new String[]{"0"});
        }
        NotificationCountService listener = ((MyApplication) context.getApplicationContext()).getNotificationListener();
        int count = 0;
        if (listener != null) {
            for (StatusBarNotification notification : listener.getActiveNotifications()) {
                if (item.packageName.equals(notification.getPackageName())) {
                    count += Math.max(1, notification.getNotification().number);
                }
            }
        }
        return count;
    }

    private static int count(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts in the background and shows the number in the badge view; without anything unread
     * the badge is hidden unless showZero is set.
     */
    public static class BadgeLoadTask extends AsyncTask<Void, Void, Integer> {
        private final TextView countView;
        private final AppItem item;
        private final boolean showZero;
        private final Context context;

        public BadgeLoadTask(TextView countView, AppItem item, boolean showZero) {
            this.countView = countView;
            this.item = item;
            this.showZero = showZero;
            this.context = countView.getContext().getApplicationContext();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                return countFor(context, item);
            } catch (RuntimeException e) {
                CrashReporter.report(e);
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer count) {
            countView.setText(String.valueOf(count));
            countView.setVisibility(count > 0 || showZero ? View.VISIBLE : View.GONE);
        }
    }
}
