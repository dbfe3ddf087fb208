// Stand-in for GCM Network Manager (GcmNetworkManager): keeps scheduled one-off tasks on the main
// looper. When a task's window opens, it creates the task's own GcmTaskService subclass and calls
// onRunTask(TaskParams(tag, extras)) there, so the app's background work runs on this host too.
// A task scheduled again under the same tag replaces the waiting one.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {

    private static GcmNetworkManager instance;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        // The newest application context is kept (a test host makes a new one per test).
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized void schedule(final OneoffTask task) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    pending.remove(task.tag);
                }
                try {
                    GcmTaskService service = task.service.newInstance();
                    service.attachContext(context);
                    service.onCreate();
                    // This runs on the main thread and ignores the result, whereas the real
                    // service calls onRunTask off the main thread and honours RESULT_RESCHEDULE.
                    service.onRunTask(new TaskParams(task.tag, task.extras));
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        Runnable old = pending.put(task.tag, run);
        if (old != null) handler.removeCallbacks(old);
        // The task fires at exactly windowStart seconds; the window's end is never used.
        handler.postDelayed(run, task.windowStart * 1000);
    }
}
