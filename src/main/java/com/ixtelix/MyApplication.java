package com.ixtelix;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.RateHelper;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.AppInitializer;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads.NativeAdLoader;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.model.AppCell;
import com.ixtelix.receivers.ScreenStateReceiver;
import com.ixtelix.services.NotificationCountService;
import com.ixtelix.ui.activities.MainActivity;

import java.util.ArrayList;

/**
 * The application: holds the home pages (page 0 is the dock, then one list per home section),
 * the running MainActivity and the process-wide flags, and starts what runs for the whole process.
 */
public class MyApplication extends Application {

    public static boolean gamesDisabled;
    public static boolean limitLoads;
    public static boolean migrate_to_sites;
    public static boolean reserveMoreMemory;
    public static boolean isScreenOn = true;
    public static String advertisingId;

    private static MyApplication instance;
    private static MainActivity mainActivity;

    private ArrayList<ArrayList<AppCell>> pages;
    private View overlayView;
    private NotificationCountService notificationListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.getInstance().setContext(this);
        Crashlytics.setString("Application", "onCreate");
        AppInitializer.initialize(this);
        RateHelper.recordInstallTime();

        // null when nothing was saved yet: MainActivity then hands over to LoadingActivity
        pages = HomeLayoutHelper.loadData();
        Logger.debug("pages loaded: " + (pages != null ? pages.size() : 0));

        ParseDataLoader.initialize(this);
        NativeAdLoader.init(this);
        AdManager.scheduleOffersUpdate(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStateReceiver(), filter);
    }

    public ArrayList<ArrayList<AppCell>> getPages() {
        return pages;
    }

    public void setPages(ArrayList<ArrayList<AppCell>> pages) {
        this.pages = pages;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    /** The package of the applied icon theme (this app's own for the default theme). */
    public static String getCurrentThemePackage() {
        return ThemeManager.getCurrentTheme();
    }

    /** Section number of a home page (its index - 1), POSITION_NONE when it is not a page. */
    public static int getPageIndex(ArrayList<AppCell> page) {
        ArrayList<ArrayList<AppCell>> pages = instance.pages;
        for (int i = 0; pages != null && i < pages.size(); i++) {
            if (pages.get(i) == page) return i - 1;
        }
        return PagerAdapter.POSITION_NONE;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public void setOverlayView(View view) {
        overlayView = view;
    }

    public NotificationCountService getNotificationListener() {
        return notificationListener;
    }

    public void setNotificationListener(NotificationCountService listener) {
        notificationListener = listener;
    }
}
