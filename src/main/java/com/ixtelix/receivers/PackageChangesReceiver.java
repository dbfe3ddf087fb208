/*
 * Keeps the launcher's home pages in step with installs, updates and full removals of other
 * packages. onReceive takes the package name from the broadcast's data URI. It routes ADDED to
 * handlePackageAdded and FULLY_REMOVED to handlePackageRemoved, and both work on the page list
 * held by MyApplication. An added package is updated in place when the broadcast marks a
 * replacement, or added as a new cell otherwise; the page list is saved afterwards. Removals and
 * new installs are also reported to analytics.
 */
package com.ixtelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.analytics.AnalyticsTracker;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.activities.MainActivity;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

public class PackageChangesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = getPackageNameFromIntent(intent);
        if (packageName != null) {
            // EXTRA_REPLACING is true when the add is part of an update, which sends it down the
            // update path instead of creating a second cell.
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED))
                handlePackageAdded(context, isReplacing, packageName);
            else if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED))
                handlePackageRemoved(packageName);
        }
    }

    private String getPackageNameFromIntent(Intent intent) {
        String packageName = null;
        try {
            // For a data URI such as "package:com.example.app", the scheme-specific part is
            // "com.example.app". The whole URI string is used only when that part is null. A
            // missing data URI throws here and leaves null, so onReceive ignores the broadcast.
            packageName = intent.getData().getSchemeSpecificPart();
            if (packageName == null) {
                packageName = intent.getData().toString();
            }
        } catch (NullPointerException npe) {
            // intent carries no data URI
        }
        return packageName;
    }

    private void handlePackageAdded(Context context, boolean isReplacing, String packageName) {
        Logger.debug("");
        if (packageName != null && packageName.contains("com.facebook"))
            Answers.getInstance().logCustom(new CustomEvent("facebook added: " + isReplacing));
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(packageName);
        // Packages without a launchable activity have no launch intent and are skipped entirely,
        // with nothing saved.
        if (mainIntent != null) {
            ResolveInfo app = pm.resolveActivity(mainIntent, 0);
            if (app == null) {
                Logger.debug("onPackageAdded, app is null: " + packageName);
                MainActivity mainActivity = MyApplication.getMainActivity();
                // The toast appears only for fresh installs and only while a main activity exists;
                // replacements stay silent.
                if (!isReplacing && mainActivity != null)
                    LauncherUtils.showToast(mainActivity, R.string.cant_add_app);
            } else {
                ArrayList<ArrayList<AppCell>> pages = ((MyApplication) context.getApplicationContext()).getPages();
                if (isReplacing) {
                    updateApp(pages, app, pm);
                } else {
                    addNewApp(pages, app, pm);
                    //Analytics
                    AnalyticsTracker.trackEvent("{\"AdvertisingID\":\n\"" + MyApplication.advertisingId + "\",\n\"Package Added\":[\"" + packageName + "\"]}");
                }
                HomeLayoutHelper.saveData(pages);
            }
        }
    }

    private void handlePackageRemoved(String packageName) {
        ArrayList<ArrayList<AppCell>> pages = ((MyApplication) AppContext.getInstance().getContext()).getPages();
        Logger.debug("ACTION_PACKAGE_REMOVED: " + packageName);

        AnalyticsTracker.trackEvent("{\"AdvertisingID\":\n\"" + MyApplication.advertisingId + "\",\n\"Package Removed\":[\"" + packageName + "\"]}");
        if (packageName != null && packageName.contains("com.facebook"))
            Answers.getInstance().logCustom(new CustomEvent("facebook removed"));
        // The removal time is stored under a fixed prefix joined to the package name, one entry
        // per removed package.
        PreferenceStore.setPreferenceByKey("2131165691" + packageName, System.currentTimeMillis());
        // Cells are taken off the pages only when the main activity is not in the foreground;
        // otherwise the pages are left unchanged here.
        if (!MainActivity.isInForeground)
            HomeLayoutHelper.removePackage(packageName, pages);
    }

    private void addNewApp(ArrayList<ArrayList<AppCell>> pages, ResolveInfo app, PackageManager pm) {
        AppItem appItem = HomeLayoutHelper.createAppItem(app, pm);
        appItem.isNew = true;
        AppCell appCell = new AppCell(appItem);
        HomeLayoutHelper.addItemToHome(pages, appCell);
    }

    private void updateApp(ArrayList<ArrayList<AppCell>> pages, ResolveInfo app, PackageManager pm) {
        Logger.debug("updateAppData " + app.activityInfo.packageName);
        // If the item already exists, only its label and class name are refreshed in place.
        // Otherwise it is added like a new app, but without the isNew flag.
        AppItem itemToUpdate = HomeLayoutHelper.findAppItem(pages, app);
        if (itemToUpdate != null) {
            ActivityInfo activityInfo = app.activityInfo;
            itemToUpdate.label = app.loadLabel(pm).toString();
            itemToUpdate.className = activityInfo.name;
        } else {
            Logger.debug("appData is null");
            Logger.debug("addNewApp: " + app.activityInfo.packageName);
            AppItem appItem = HomeLayoutHelper.createAppItem(app, pm);
            AppCell appCell = new AppCell(appItem);
            HomeLayoutHelper.addItemToHome(pages, appCell);
        }
    }
}
