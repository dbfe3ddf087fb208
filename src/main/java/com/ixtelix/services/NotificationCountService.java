/*
 * Listens to status-bar notifications and, on every post or removal, asks the main activity to
 * refresh its notification count; the notification itself is never inspected. The service
 * registers itself with the application object on create and on bind, and clears that registration
 * on unbind and on destroy.
 */
package com.ixtelix.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ixtelix.MyApplication;
import com.ixtelix.ui.activities.MainActivity;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationCountService extends NotificationListenerService {

    @Override
    public void onCreate() {
        ((MyApplication) getApplication()).setNotificationListener(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ((MyApplication) getApplication()).setNotificationListener(null);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        MainActivity act = MyApplication.getMainActivity();
        // When no main activity is registered, the event is dropped and no count update happens.
        if(act != null) {
            act.updateNotificationCount();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        MainActivity act = MyApplication.getMainActivity();
        if(act != null) {
            act.updateNotificationCount();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        ((MyApplication) getApplication()).setNotificationListener(this);
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ((MyApplication) getApplication()).setNotificationListener(null);
        return super.onUnbind(intent);
    }
}
