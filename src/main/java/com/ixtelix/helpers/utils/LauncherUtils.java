/*
 * Static helpers that the launcher uses for device and system queries, home-screen setup, dialogs,
 * toasts and string lookups. Several methods reach the application through
 * AppContext.getInstance().getContext() instead of a passed Context, so they depend on that
 * singleton being set first. showHomeChooser works alongside isDefaultLauncher. isDefaultLauncher
 * asks the system which home app wins. showHomeChooser briefly enables an extra home entry and
 * then fires a HOME intent. setWallpaper does its work off the calling thread. The dialog helpers
 * start activities for a result, keyed by the dialog code the caller passes in.
 */
package com.ixtelix.helpers.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.ui.activities.Fake2Activity;
import com.ixtelix.ui.activities.dialogs.DialogActivity;
import com.ixtelix.ui.activities.dialogs.ThemeDialogActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LauncherUtils {

    public static boolean isDefaultLauncher(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // resolveActivity returns the single best match for a HOME intent. When no default home
        // app is set, that match is the system chooser, whose package differs from ours, so the
        // check returns false.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);

        return res.activityInfo.packageName
                .equals(context.getPackageName());
    }

    public static void showHomeChooser(Activity activity) {
        Logger.debug("=== showChooser ===");
        PackageManager pm = activity.getPackageManager();

        // Briefly enable a fake home activity so the system shows the launcher chooser
        ComponentName cn = new ComponentName(activity.getPackageName(), Fake2Activity.class.getName());
        // Order matters here. The component is enabled before startActivity so the HOME resolution
        // sees it, and it is disabled right after. DONT_KILL_APP keeps our process alive through
        // both state changes.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(selector);

        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


    public static boolean isNetworkConnected(Context context) {
        boolean rVal = false;

        // Any failure, including a missing ConnectivityManager, leaves rVal at false, so callers
        // get a plain false and never see an exception.
        try {
            ConnectivityManager connManage = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connManage.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {
                rVal = true;
            } else {
                rVal = false;
            }

        } catch (Exception e) {
            // treated as not connected
        }

        return rVal;
    }


    public static boolean isHomeIntent(Intent intent) {
        boolean res = false;

        if (intent != null) {
            Set<String> categs = intent.getCategories();

            if (categs != null && categs.size() > 0) {
                // Only the first category the set's iterator yields is compared, and the result is
                // true when that one is CATEGORY_HOME. A null intent or one with no categories
                // gives false.
                String hom = categs.iterator().next();

                if (hom.equals(Intent.CATEGORY_HOME)) {
                    res = true;
                }
            }
        }

        return res;
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service. The match is on the fully
            // qualified class name, so two classes with the same simple name are told apart.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void removeOverlay(Application app) {
        View overlayView = ((MyApplication) app).getOverlayView();

        // The application's overlay reference is cleared before removeView. A repeated call
        // therefore finds null and does nothing, even if the removal below threw. The cast
        // requires the Application to be MyApplication.
        if (overlayView != null) {
            ((MyApplication) app).setOverlayView(null);

            try {
                ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyWallpaper(Context context) {
        setWallpaper(context, context.getResources());
    }

    public static void setWallpaper(final Context context, final Resources resources) {
        Logger.debug("setWallpaper");

        // The drawable load and setBitmap run on a new background thread. The call returns at
        // once, and callers get no signal of completion or failure.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                if (resources == null) {
                    Logger.error("pResources == null");

                } else {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

                    // The drawable is looked up by name in the package named by
                    // ThemeManager.currentTheme, using the passed Resources. If it is absent,
                    // getIdentifier yields 0 and getDrawable throws NotFoundException, which is
                    // reported and leaves bgDrawable null.
                    int bgDrawableId = resources.getIdentifier("main_bg2", "drawable", ThemeManager.currentTheme);
                    BitmapDrawable bgDrawable = null;

                    try {
                        bgDrawable = (BitmapDrawable) resources.getDrawable(bgDrawableId);
                    } catch (Resources.NotFoundException e) {
                        CrashReporter.reportAndLog(e);
                    } catch (OutOfMemoryError o) {
                        CrashReporter.reportError(o);
                    }

                    // A null drawable skips setBitmap, but the blurred wallpaper below is still
                    // built whenever resources is non-null.
                    if (bgDrawable != null) {
                        try {
                            wallpaperManager.setBitmap(bgDrawable.getBitmap());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    BitmapUtils.createBlurredWallpaper(context);
                }
            }
        });

        th.start();
    }

    public static boolean hasPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Only PHONE_TYPE_NONE counts as no phone; every other phone type returns true.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;

        } else {
            return true;
        }
    }

    public static boolean hasCamera(Context context) {
        PackageManager manager = context.getPackageManager();
        // True when either helper reports a camera. Both helpers also require
        // Camera.getNumberOfCameras() to be above zero, so a declared feature with no counted
        // camera gives false.
        return hasBackCamera(manager) || hasFrontCamera(manager);
    }

    private static boolean hasBackCamera(PackageManager manager) {
        boolean hasFeature = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        int numberOfCameras = Camera.getNumberOfCameras();
        return hasFeature && numberOfCameras > 0;
    }

    public static boolean hasFrontCamera(PackageManager manager) {
        boolean hasFeature = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        int numberOfCameras = Camera.getNumberOfCameras();
        return hasFeature && numberOfCameras > 0;
    }

    public static void showDialog(Activity activity, int dialogCode) {
        Intent intent = new Intent();

        Context context = activity.getApplicationContext();

        // dialogCode both selects the dialog and becomes the requestCode, so onActivityResult can
        // tell which dialog answered. Code 11 builds the exit dialog from fixed strings. Code 3
        // builds a theme dialog for the first installed theme.
        switch (dialogCode) {
            case 11:
                intent = new Intent(activity, DialogActivity.class);
                intent.putExtra("title", activity.getString(R.string.setting_exit_title));
                intent.putExtra("text", activity.getString(R.string.setting_exit_txt));
                intent.putExtra("positiveText", activity.getString(R.string.setting_exit_positive));
                intent.putExtra("negativeText", activity.getString(R.string.setting_exit_negative));
                intent.putExtra("iconUri", R.drawable.ic_exit_low_battery);

                break;

            case 3:
                String firstInstalledTheme = ThemeManager.getFirstInstalledTheme();

                String iconUri = ThemeManager.getDrawableUri("ic_big", firstInstalledTheme, context);

                firstInstalledTheme = ThemeManager.getThemeLabel(firstInstalledTheme);
                // A null label means the theme could not be resolved, so the method returns
                // without starting any activity. Example: label "Ocean" becomes "Ocean " followed
                // by the dialog_pre_installed_theme string.
                if (firstInstalledTheme != null) {
                    StringBuilder sb = new StringBuilder(firstInstalledTheme);
                    sb.append(" ");
                    sb.append(activity.getString(R.string.dialog_pre_installed_theme));
                    firstInstalledTheme = sb.toString();

                } else {
                    return;
                }

                intent = new Intent(activity, ThemeDialogActivity.class);
                intent.putExtra("text", firstInstalledTheme);
                intent.putExtra("iconUri", iconUri);
                intent.putExtra("positiveText", activity.getString(R.string.positive_text_sure));
        }

        activity.startActivityForResult(intent, dialogCode);
    }

    public static void showThemeDialog(Activity activity, int dialogCode, String theme) {
        Logger.debug("showThemeDialogActivity");

        Intent intent = new Intent();
        Context context = activity.getApplicationContext();

        // Code 4 is the only case built here. The label comes from ParseDataLoader while the icon
        // is looked up from the raw theme name through ThemeManager. A null label again returns
        // before startActivityForResult.
        switch (dialogCode) {
            case 4:
                String themeLabel = theme;

                themeLabel = ParseDataLoader.getThemeLabel(themeLabel);

                String iconUri = ThemeManager.getDrawableUri("ic_big", theme, context);
                Logger.debug("iconUri: " + iconUri);

                if (themeLabel != null) {
                    StringBuilder sb = new StringBuilder(themeLabel);
                    sb.append(" ");
                    sb.append(activity.getString(R.string.dialog_theme_clicked));
                    themeLabel = sb.toString();

                } else {
                    return;
                }

                intent = new Intent(activity, ThemeDialogActivity.class);
                intent.putExtra("text", themeLabel);
                intent.putExtra("iconUri", iconUri);
                intent.putExtra("positiveText", activity.getString(R.string.positive_text_sure));
        }

        activity.startActivityForResult(intent, dialogCode);
    }

    public static int dpToPx(int dp) {
        Context context = AppContext.getInstance().getContext();
        Resources r = context.getResources();
        // Scales by the screen density and truncates toward zero. For example, 24 dp at density
        // 2.0 gives 48 px, and 3 dp at density 1.5 gives 4.5, stored as 4.
        int px = (int) (dp * r.getDisplayMetrics().density);
        return px;
    }

    public static void showCustomToast(Context context, String text) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied; the Toast hosts the view itself.
        View layout = inflater.inflate(R.layout.toast_custom, null);
        TextView textView = (TextView) layout.findViewById(R.id.toast_text_view);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setView(layout);
        // The toast sits at the bottom center, raised by a y offset of 180. Texts under 27
        // characters get the short duration: a 26-character message shows briefly, a 27-character
        // one shows long.
        toast.setGravity(Gravity.BOTTOM, 0, 180);
        if (text.length() < 27)
            toast.setDuration(Toast.LENGTH_SHORT);
        else
            toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        showCustomToast(context, context.getString(resId));
    }

    public static String translateFolderName(String category) {
        String name = "Error";
        try {
            Context context = AppContext.getInstance().getContext();
            // Maps the English category keys to their localized folder names. An unknown key
            // returns "Error". A null category makes the String switch throw NullPointerException,
            // which is reported and also returns "Error".
            switch (category) {
                case "News & Books":
                    name = context.getResources().getString(R.string.folder_news_and_boks);
                    break;
                case "Shopping":
                    name = context.getResources().getString(R.string.folder_shopping);
                    break;
                case "Games":
                    name = context.getResources().getString(R.string.folder_games);
                    break;
                case "Travel":
                    name = context.getResources().getString(R.string.folder_travel);
                    break;
                case "Google":
                    name = context.getResources().getString(R.string.folder_google);
                    break;
                case "Photography":
                    name = context.getResources().getString(R.string.folder_photography);
                    break;
                case "Media":
                    name = context.getResources().getString(R.string.folder_media);
                    break;
                case "Entertainment":
                    name = context.getResources().getString(R.string.folder_entertainment);
                    break;
                case "Others":
                    name = context.getResources().getString(R.string.folder_others);
                    break;
                case "Social":
                    name = context.getResources().getString(R.string.folder_social);
                    break;
                case "Tools":
                    name = context.getResources().getString(R.string.folder_tools);
                    break;
                case "Business":
                    name = context.getResources().getString(R.string.folder_business);
                    break;
                case "Lifestyle":
                    name = context.getResources().getString(R.string.folder_lifestyle);
                    break;
                case "Personalization":
                    name = context.getResources().getString(R.string.folder_personalization);
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            CrashReporter.reportAndLog(e);
        }
        return name;
    }

    public static String getStringInEnglish(int resource) {
        Resources resources = AppContext.getInstance().getContext().getResources();
        Configuration conf;
        try {
            conf = resources.getConfiguration();
        } catch (Exception e) {
            CrashReporter.reportAndLog(e);
            // If the configuration cannot be read, the method returns an empty string instead of
            // throwing.
            return "";
        }
        // The shared Resources configuration is switched to English, read, then switched back.
        // Between the two updateConfiguration calls, any other lookup on these same Resources also
        // sees English.
        Locale savedLocale = conf.locale;
        conf.locale = Locale.ENGLISH;
        resources.updateConfiguration(conf, null);

        // retrieve resources from desired locale
        String str = resources.getString(resource);

        // restore original locale
        conf.locale = savedLocale;
        resources.updateConfiguration(conf, null);
        return str;
    }

    public static void trackSessions() {
        Context context = AppContext.getInstance().getContext();
        int numberOfSessions = PreferenceStore.getIntPreferenceByKey(context.getString(R.string.number_of_sessions), 0);
        // The counter stops moving once it passes 30. A stored 29 becomes 30 and fires the event;
        // a stored 30 becomes 31 and is saved; from 31 on the condition fails and nothing is
        // written. An absent value reads as 0, so the first call writes 1.
        if (numberOfSessions <= 30) {
            numberOfSessions++;
            // reported once, when the 30th session is reached
            if (numberOfSessions == 30)
                AppsFlyerLib.getInstance().trackEvent(context, context.getResources().getString(R.string.thirty_sessions_key), null);
            PreferenceStore.setPreferenceByKey(context.getString(R.string.number_of_sessions), numberOfSessions);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view. With no focused view or no input
            // manager there is nothing to hide, and the call is skipped.
            View currentView = activity.getCurrentFocus();
            if (imm != null && currentView != null)
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }
}
