/*
 * Loads ads when a network is available. Otherwise, while both main ad pools are empty, it
 * restarts itself every 30 s, up to 120 times, which is about one hour. scheduleRetry is also used
 * by AdManager for its longer retry.
 */
package com.ixtelix.helpers.datamanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.AppHelpers;

public class OffersService extends IntentService {

    /**
     * Static, so the count survives across service instances between starts.
     */
    private static int failedAttempts = 0;
    private final int retryDelayMs = 30000;

    public OffersService() {
        super("OffersService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context appContext = getApplicationContext();
        if ((AppHelpers.isNetworkAvailable(appContext))) {
            failedAttempts = 0;
            AdManager.loadAds(appContext);
        } else {
            // Once ads exist or 120 attempts are used, the counter resets and no retry is posted;
            // the next run must come from elsewhere.
            if (AdManager.hasNoAds() && failedAttempts < 120) {
                failedAttempts++;
                Logger.debug("offerservice run with no internet, attempt: " + failedAttempts);
                scheduleRetry(retryDelayMs);
            } else {
                failedAttempts = 0;
            }
        }
    }

    /**
     * Posts a delayed start on the main looper using the context from AppContext, not the service
     * instance. The delay is in milliseconds, and a pending post does not survive the process
     * ending.
     */
    static void scheduleRetry(int delay) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                Context context = AppContext.getInstance().getContext();
                context.startService(new Intent(context, OffersService.class));
            }
        }, delay);
    }
}
