/*
 * Shows a full-screen, translucent, non-focusable overlay window built from a banner layout as
 * soon as the service is created, and stores it in the application object so other code can reach
 * it. The first touch on the overlay clears that stored reference, removes the window and stops
 * the service, so the overlay lives only as long as the service does. The service does not support
 * binding.
 */
package com.ixtelix.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixtelix.MyApplication;
import com.ixtelix.R;

public class AccessibilityEnableScreenService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();

        // The panel is the window's root view; the window type is TYPE_TOAST on API levels above
        // 22 (LOLLIPOP_MR1) and TYPE_SYSTEM_ERROR at 22 and below, while FLAG_NOT_FOCUSABLE keeps
        // key input going to the window underneath.
        final LinearLayout helpNotificationPanel = new LinearLayout(this);

        //params
        final WindowManager.LayoutParams helpNotificationParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ?
                        WindowManager.LayoutParams.TYPE_TOAST :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        helpNotificationParams.gravity = Gravity.BOTTOM;

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated banner becomes a child of the panel instead
        // of being returned detached.
        layoutInflater.inflate(R.layout.banner_settings_notifications, helpNotificationPanel, true);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(helpNotificationPanel, helpNotificationParams);

        helpNotificationPanel.setId(R.id.banner_help_notification);
        helpNotificationPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MyApplication) getApplication()).setOverlayView(null);
                try {
                    windowManager.removeView(helpNotificationPanel);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stopping sits in finally so the service ends even when removeView throws,
                    // for example if the view is no longer attached.
                    stopSelf();
                }
                return false;
            }
        });
        ((MyApplication) getApplication()).setOverlayView(helpNotificationPanel);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
