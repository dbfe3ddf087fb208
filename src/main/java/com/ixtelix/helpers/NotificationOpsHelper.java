/*
 * Reports whether the app may post notifications. It looks up the hidden OP_POST_NOTIFICATION
 * constant and the checkOpNoThrow method on AppOpsManager through reflection, then compares the
 * returned mode with MODE_ALLOWED. Below KitKat it answers true without checking, and any failure
 * during reflection or invocation makes it answer false.
 */
package com.ixtelix.helpers;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/*
  Checks through reflection on AppOpsManager whether this app may post notifications.
 */
public class NotificationOpsHelper {

    public static boolean isNotificationAllowed(Context context) {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager aoManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkgName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            int opPostNotification = 0;
            try {
                Class<?> AppOpsClass = Class.forName(AppOpsManager.class.getName());
                Field field = AppOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to getInt is ignored.
                opPostNotification = field.getInt(Integer.class);
                Method method = AppOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                // The arguments are the op code, the app's uid and its package name, in the order
                // of the three-parameter signature looked up above.
                int mode = (Integer) method.invoke(aoManager, opPostNotification, uid, pkgName);
                allowed = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                allowed = false;
            }
        }
        return allowed;
    }
}
