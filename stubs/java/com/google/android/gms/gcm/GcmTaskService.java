// Stand-in for GCM Network Manager (GcmTaskService): the base of the app's task service.
// GcmNetworkManager creates the app's subclass and calls onRunTask when a task is due.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public void onInitializeTasks() {
    }

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attachContext(Context context) {
        attachBaseContext(context);
    }
}
