/*
 * This is a launcher's home screen. It shows the pages held by MyApplication.getPages(). Page 0 is
 * the dock, drawn in the bottom RecyclerView, and each later page is a pager section, so
 * sectionCount is the page count minus one. onCreate sends the user to LoadingActivity when no
 * pages are loaded. onStart rebuilds the pager and starts a background validation pass that hands
 * updateUiTask back to the UI thread, and onStop saves the pages and remembers the current
 * section. Public static flags such as editMode, userAcceptedRemoving and isDragging are shared
 * with the section adapters and dialogs. Each grid's AdapterSection registers in sectionAdapters,
 * and the dock's adapter takes slot 0.
 */
package com.ixtelix.ui.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.events.DataChangedEvent;
import com.ixtelix.events.SettingsChangedEvent;
import com.ixtelix.events.SmartSortingEvent;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.RateHelper;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.LogTimer;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.indicators.PageIndicators;
import com.ixtelix.helpers.toast.MascotToast;
import com.ixtelix.helpers.toast.ToastListener;
import com.ixtelix.helpers.rss.FeedItem;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppCell;
import com.ixtelix.receivers.DateTimeReceiver;
import com.ixtelix.services.NotificationToggleService;
import com.ixtelix.ui.activities.dialogs.DialogAfterPushActivity;
import com.ixtelix.ui.activities.dialogs.SetAsDefaultActivity;
import com.ixtelix.ui.activities.dialogs.SmartSortingActivity;
import com.ixtelix.ui.activities.settings.SettingsActivity;
import com.ixtelix.ui.pager.MainPagerAdapter;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.holders.BaseViewHolder;
import com.ixtelix.ui.fragments.AppListFragment;
import com.ixtelix.ui.fragments.NewsFragment;
import com.ixtelix.ui.fragments.WebContentFragment;
import com.ixtelix.ui.customviews.CustomConstraintLayout;
import com.ixtelix.ui.customviews.EnlargeFolderView;
import com.ixtelix.ui.customviews.HiddenAppsView;
import com.ixtelix.ui.customviews.MainSectionsViewPager;
import com.ixtelix.ui.customviews.recyclerview.CustomGridLayoutManager;
import com.ixtelix.ui.customviews.recyclerview.ItemMoveAnimator;
import com.ixtelix.ui.transform.Transformers;
import com.ixtelix.ui.widgets.WeatherManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Main Viewpager with all fragments and bottom strip apps
 */
public class MainActivity extends AppCompatActivity implements BaseViewHolder.ItemActionListener, NewsFragment.NewsListener {

    /**
     * One adapter per visible grid. showBottomIcons puts the dock adapter at index 0, section
     * fragments add and drop theirs through addAdapter and removeAdapter, and the wobble, widget
     * and refresh loops walk every entry.
     */
    private ArrayList<AdapterSection> sectionAdapters = new ArrayList<>();
    /**
     * Set by startEditMode and cleared by back or a home intent. While it is true,
     * onPackageLaunched ignores taps.
     */
    public static boolean editMode;
    /**
     * While true, onStart skips the pager rebuild and validation, and onStop leaves an open folder
     * alone. onPostResume then finishes the removal. A cancelled or failed uninstall result clears
     * it, and so does applying the removal.
     */
    public static boolean userAcceptedRemoving;
    /**
     * Read once in onRestart: the activity is recreated a single time and the flag is cleared
     * first.
     */
    public static boolean needsRecreate;
    public static boolean themeConfirmed;
    public static boolean pagesChanged;
    public static boolean gesturesDisabled;
    /** An icon drag is in progress; set by AdapterSection, cleared on the drop. */
    public static boolean isDragging;
    /** Between onStart and onStop: pager callbacks work only then. */
    public static boolean isRunning;
    /** Between onResume and onPause: PackageChangesReceiver leaves the pages alone then. */
    public static boolean isInForeground;

    public MainSectionsViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    public LinearLayout indicatorsLayout;
    /**
     * Pages minus the dock page, or 1 when no pages exist. In infinite-scroll mode it is the
     * modulus that turns a pager position into a section number.
     */
    public static int sectionCount;
    /**
     * Set by onArticleSelected and read by showFragment for fragment id 10 to get the web page's
     * link.
     */
    private FeedItem selectedFeedItem;

    /**
     * Static so the id chosen in handleThemeIntent is still there when request 4's result arrives
     * in onActivityResult.
     */
    private static String sThemePackageName;
    /**
     * Weak, so the delayed reveal task holds no strong reference to the view; revealTask checks it
     * for null.
     */
    private WeakReference<CustomConstraintLayout> contentFrameRef;
    /**
     * A new receiver is made on each onStart and unregistered in onStop, so registrations stay
     * paired.
     */
    private DateTimeReceiver mDateTimeReceiver;

    /**
     * While it is non-null, onPackageLaunched launches nothing.
     */
    public View overlayView;
    /** The open EnlargeFolderView or HiddenAppsView, else null. */
    public View enlargedView;
    public DrawerLayout drawerLayout;
    /**
     * The fragment shown in the news drawer. When it is a WebContentFragment, back pops the
     * fragment back stack instead of closing the drawer.
     */
    private Fragment navFragment;
    /**
     * Kept so a back press can dismiss the mascot before anything else happens.
     */
    private MascotToast mascotToast;
    private RecyclerView bottomRecyclerView;
    private GridLayoutManager bottomLayoutManager;
    /**
     * Index where addBottomStripEmptyCellIfNeed last inserted an empty dock cell; -1 before any
     * insertion.
     */
    public static int bottomEmptyCellIndex = -1;

    /**
     * x is a section number (-2 for the dock) and y a cell position. handleUserAcceptedRemoving
     * passes it to notifyAdapterAboutChangeAtPoint.
     */
    public static Point pendingCellPoint;
    /**
     * Section shown when the activity stopped, clamped to 0 or more. setCurrentPageFromState and
     * the back-press jump return to it.
     */
    public static int lastSectionNumber = 0;
    /**
     * Consumed once in onResume, whatever the outcome.
     */
    public static boolean pendingPushDialog = false;
    public List<RadioButton> radioButtons = new ArrayList<>();


    //Threads
    private Runnable dataValidationTask = new Runnable() {
        // Runs on a plain thread started from onStart and from the end of the reveal animation.
        // Only the check happens off the main thread; any pager change goes back through
        // runOnUiThread.
        @Override
        public void run() {
            Crashlytics.setString("MainActivity", "dataValidation");

            LogTimer.logLap("dataValidation START");

            boolean cellsUpdated = HomeLayoutHelper.checkDataValidation(((MyApplication) getApplication()).getPages());
            LogTimer.logLap("dataValidation END");

            if(cellsUpdated)
            {
                LogTimer.logLap("updateUI start");
                // The pager and adapters are views, so the rebuild must run on the UI thread.
                // Nothing is posted when validation changed no cells.
                runOnUiThread(updateUiTask);
            }

        }
    };

    /**
     * Public, and also posted by recoverFromLayoutError to rebuild the pages after a failed layout
     * pass.
     */
    public Runnable updateUiTask = new Runnable() {
        @Override
        public void run() {
            updatePagerAdapter();

            LogTimer.logLap("updateUI end");
        }
    };

    /**
     * The order matters: the layout is chosen by the scroll and news settings, views are looked
     * up, and then the dock RecyclerView is set up. Its layout manager must exist before onStart's
     * updateViewPager reaches updateBottomIconsNum.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "MainActivity");
        Crashlytics.setString("MainActivity", "onCreate");

        // Reload the app first if its data is not loaded
        if(((MyApplication) getApplication()).getPages() == null)
        {
            this.startActivity(new Intent(this, LoadingActivity.class));
            finish();
            // Returning here skips setContentView and every later step, all of which read the
            // pages.
            return;
        }

        ((MyApplication) getApplication()).setMainActivity(this);
        LogTimer.logLap("MainActivity, onCreate");

        Logger.debug(" ====== onCreate ====== ");

        new AppGridLayout(this);

        // The drawer layout is used only when infinite scroll is off and show_news is on (default
        // true). For example, infinite scroll off with news on gives activity_main_drawer; any
        // other mix gives activity_main.
        if (AppGridLayout.infiniteScroll || (!AppGridLayout.infiniteScroll && !PreferenceStore
                .getBooleanPreference(R.string.key_show_news, true))) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_drawer);
            setupDrawer();
            applyImmersivePadding();
        }

        initViews();
        PageIndicators.create(this);
        initBottomRecyclerView();

        // The preference is cleared right after the animation starts, so the reveal and first-run
        // chain run on the first launch only.
        if (PreferenceStore.getBooleanPreference(R.string.key_is_first_launch, true)) {
            showAppsAnimation();
            PreferenceStore.setPreferenceByKey(getString(R.string.key_is_first_launch), false);
        }

        NotificationToggleService.checkNotificationToggle();
        // Handles a theme id in the starting intent; later intents go through onNewIntent.
        handleThemeIntent(getIntent());
    }

    /**
     * The two sizes are static on BaseViewHolder, so every holder shares them. getDimension
     * returns pixels as a float, and the cast drops the fraction.
     */
    private void initViews() {
        BaseViewHolder.cornerRadius = (int) getResources().getDimension(R.dimen.default_icon_round_corners);
        BaseViewHolder.strokeWidth = (int) getResources().getDimension(R.dimen.default_item_padding);
        viewPager = findViewById(R.id.container_view_pager);
        indicatorsLayout = findViewById(R.id.indicatorsLinLayout);
    }

    /**
     * Builds the news drawer and makes the navigation view as wide as the screen. It adds the
     * first NewsFragment under tag "tag0", the same tag scheme showFragment uses, so
     * showFragment(0) finds and reuses it.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle and the listener added below both get drawer events.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        int width = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        layoutParams.width = width;
        navigationView.setLayoutParams(layoutParams);
        navFragment = NewsFragment.newInstance("h");


        // The first fragment is created here rather than through showFragment, because nothing is
        // shown in the drawer until this commit.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.nav_view, navFragment, "tag" + 0)
                .commit();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.debug("onDrawerOpened");

                if (navFragment != null && navFragment instanceof NewsFragment) {
                    ((NewsFragment) navFragment).refreshContent();
                } else {
                    Logger.debug("mNewsFragment is not instance of NewsFragment");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Once the drawer is closed, the indicators are checked again with argument 1.
                PageIndicators.checkIndicator(MainActivity.this, 1);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The same check also runs when dragging settles with the drawer still closed,
                // since no close callback comes then.
                if (newState == DrawerLayout.STATE_IDLE && !drawerLayout.isDrawerOpen(Gravity.START)) {
                    PageIndicators.checkIndicator(MainActivity.this, 1);
                }
            }
        });
    }


    /**
     * Used only with the drawer layout. On KitKat and later the window draws under the system
     * bars, so the pager is padded by the status bar height and the dock by the navigation bar
     * height.
     */
    private void applyImmersivePadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            findViewById(R.id.container_view_pager).setPadding(0, AppGridLayout.getStatusBarHeight(), 0, 0);

            // Without a navigation bar the dock keeps its layout padding.
            if (AppGridLayout.hasNavigationBarFlag()) {
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_left_right_dp);
                findViewById(R.id.bottomRecyclerView).setPadding(
                        padding, 0, padding,
                        AppGridLayout.getNavigationBarHeight());
            }
        }
    }

    /**
     * The overlay is removed every time the activity comes back from stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug("onRestart");
        LauncherUtils.removeOverlay(getApplication());

        if (needsRecreate) {
            needsRecreate = false;
            // Recreation goes through super so that no override is involved. The flag was cleared
            // first, so the next restart does not recreate again.
            super.recreate();
        }
    }

    /**
     * EventBus registration here delivers any sticky SmartSortingEvent posted while the activity
     * was stopped. onStop undoes both registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Crashlytics.setString("MainActivity", "onStart");
        registerReceivers();
        EventBus.getDefault().register(this);
        isRunning = true;

        // A theme that is no longer installed is replaced by the default before anything is drawn.
        if (!ThemeManager.isCurrentThemeInstalled()) {
            ThemeManager.loadDefaultTheme(getApplicationContext());
        }

        // Update only if no app removal is pending
        if (!userAcceptedRemoving) {
            if (hasPages()) {
                updateViewPager();
            } else {
                Logger.error("getApps is NULL !!!");
            }

            // Validation is skipped while smart sorting is showing. onEventSmartSorting resets the
            // flag.
            if(!HomeLayoutHelper.smartSortingShown) {
                new Thread(dataValidationTask).start();
            }

            new WeatherManager().start(false);
        }
    }

    private boolean hasPages() {
        return ((MyApplication) getApplicationContext()).getPages() != null;
    }

    /**
     * isInForeground stays true until onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.setString("MainActivity", "onResume");
        Crashlytics.setString("Activity", "MainActivity");
        isInForeground = true;

        // needed for DialogAfterPushActivity
        if (pendingPushDialog) {
            // The push dialog appears only when this app is not the default launcher, yet the
            // pending flag is cleared either way.
            if (!LauncherUtils.isDefaultLauncher(this))
                this.startActivity(new Intent(this, DialogAfterPushActivity.class));

            pendingPushDialog = false;
        }
    }

    /**
     * Registers this instance with the application again, then runs the pending stages of the
     * default-launcher flow and of an app removal. onActivityResult has already run by this point,
     * so a cancelled uninstall has cleared the flag.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Crashlytics.setString("MainActivity", "onPostResume");


        ((MyApplication) getApplication()).setMainActivity(this);
        checkSetAsDefaultResult();

        if (userAcceptedRemoving)
    {
        handleUserAcceptedRemoving();
    }

        RateHelper.showRateReminders(getApplicationContext());
        LauncherUtils.trackSessions();
    }

    /**
     * Completes a removal once the uninstall screen returns. onStart skipped updateViewPager,
     * where the page listener is normally added, and onStop had cleared the listeners, so the
     * listener is added back first.
     */
    private void handleUserAcceptedRemoving()
    {
        Logger.debug("User Accepted Removing");
        viewPager.addOnPageChangeListener(pagerAdapter);

        View enlargeFolder = findViewById(R.id.enlarge_folder);
        // An open folder was left open by onStop during the removal, so it handles the removal
        // itself and the flag is cleared here. Otherwise notifyAdapterAboutChangeAtPoint clears it
        // once it applies the change.
        if (enlargeFolder != null)
        {
            ((EnlargeFolderView) enlargeFolder).onAppRemoved(this);
            userAcceptedRemoving = false;
        }
        else
        {
            notifyAdapterAboutChangeAtPoint(pendingCellPoint);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    /**
     * Undoes onStart's registrations, saves the pages, closes an open folder unless a removal is
     * pending, and records the section to return to.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Crashlytics.setString("MainActivity", "onStop");
        Logger.debug("onStop");
        isRunning = false;

        if (mDateTimeReceiver != null) {
            unregisterReceiver(mDateTimeReceiver);
        }

        EventBus.getDefault().unregister(this);

        HomeLayoutHelper.saveData(((MyApplication) getApplication()).getPages());

        closeFolderIfItOpen();

        if (viewPager != null) {
            // Listeners are cleared so no page callback runs while stopped. updateViewPager adds
            // them back.
            viewPager.clearOnPageChangeListeners();
            lastSectionNumber = MainPagerAdapter.getSectionNumber(viewPager.getCurrentItem());

            // A negative section number from the adapter is stored as section 0.
            if (lastSectionNumber < 0) {
                lastSectionNumber = 0;
            }
        }
    }

    /**
     * The open-folder flag is static and the folder view goes away with this activity, so it is
     * reset here. The application's reference is dropped before super runs.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("onDestroy");
        EnlargeFolderView.isOpen = false;
        ((MyApplication) getApplication()).setMainActivity(null);

        super.onDestroy();
    }

    /**
     * super is not called here, so back does not finish the home screen. handleBackPressed calls
     * super only to pop a web page from the news drawer.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("onBackPressed");
        Crashlytics.setString("MainActivity", "onBackPressed 1");

        handleBackPressed();
    }

    /**
     * Back is consumed in this order: an open mascot toast, then edit mode (in the folder as
     * well), then an open folder, and last the news drawer.
     */
    private void handleBackPressed() {
        Logger.debug("onBackPressedFlow");
        // With a single section the drawer is unlocked on back.
        if (drawerLayout != null && sectionCount == 1) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        if (mascotToast != null && mascotToast.isShowing()) {
            Logger.debug("Mascot is visible. Close it!");
            mascotToast.dismiss();
            mascotToast = null;
        }
        else {
            // Looked up before anything is closed, so it tells whether a folder was open when back
            // was pressed.
            View enlargeFolder = findViewById(R.id.enlarge_folder);

            if (editMode) {
                exitEditMode();

                if(enlargeFolder != null) {
                    EnlargeFolderView enlargeFolderView = (EnlargeFolderView) enlargeFolder;
                    enlargeFolderView.exitEditMode(true);
                }
            }
            else {
                closeFolderOrHideFolderIfOpen();
                if(enlargeFolder != null) {
                    if(AppGridLayout.infiniteScroll) {
                        if(viewPager.getCurrentItem() == 0) {
                            // This returns to the remembered section far from position 0, so the
                            // user can scroll either way. For example, 3 sections with last
                            // section 1 gives item 30001, and 30001 % 3 = 1.
                            viewPager.setCurrentItem(sectionCount * 10000 + lastSectionNumber);
                        }
                    }
                }
            }

            if (!AppGridLayout.infiniteScroll && drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {

                    if (navFragment != null && navFragment instanceof WebContentFragment) {
                        navFragment = null;
                        Logger.debug("super.onBackPressed();");
                        // With a web page shown, super pops the back stack entry added by
                        // showFragment, which brings back the news list.
                        super.onBackPressed();
                    } else {
                        Logger.debug("closeDrawer");
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }
            }
        }
    }

    /**
     * Provides logic for edit mode exit
     */
    private void exitEditMode() {
        // The loop includes the dock adapter at index 0, so every grid stops wobbling.
        editMode = false;

        for (AdapterSection section : sectionAdapters) {
            section.stopWobbleAll(true);
        }
    }


    /**
     * If user will click home button, we close folder.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Crashlytics.setString("MainActivity", "onNewIntent");

        if (LauncherUtils.isHomeIntent(intent))
        {
            resetToHome();
        }

        ThemeManager.isCurrentThemeInstalled();

        openFolderFromIntent(intent);
        handleThemeIntent(intent);
        // Stored so getIntent returns this latest intent.
        setIntent(intent);
    }

    /**
     * A home press closes the drawer and any folder, leaves edit mode, then scrolls back to the
     * first section.
     */
    private void resetToHome()
    {
        if (!AppGridLayout.infiniteScroll && drawerLayout != null)
        {
            if (drawerLayout.isDrawerOpen(Gravity.START))
            {
                Logger.debug("closeDrawer");
                drawerLayout.closeDrawer(Gravity.START);
            }
        }

        closeFolderOrHideFolderIfOpen();

        if (MainActivity.editMode)
        {
            for (AdapterSection section : sectionAdapters)
            {
                section.stopWobbleAll(true);
            }
            MainActivity.editMode = false;
        }

        resetPagerPosition();
    }

    /**
     * Scrolls one page at a time toward section 0. Each step is a smooth setCurrentItem to the
     * previous position.
     */
    private void resetPagerPosition()
    {
        Crashlytics.setString("MainActivity", "resetPagerPosition");

        if (viewPager != null)
        {
            MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
            if (adapter != null)
            {
                // The modulus is pages.size() - 1, the section count, so the loop runs once per
                // section to move back. For example, 4 pages and adjacent position 7 give 7 % 3 =
                // 1, one step back.
                int sectionIndex = adapter.getAdjacentPosition(viewPager.getCurrentItem()) % (((MyApplication) getApplication()).getPages().size() - 1);
                if (sectionIndex > 0) {
                    for (int i = 0; i < sectionIndex; i++)
                    {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                    }
                }
            }
        }
    }

    /**
     * Request codes match the callers: 3 is the pre-installed themes dialog from loadAppsStage2
     * and 4 is the theme dialog from handleThemeIntent. 2 is handled as an uninstall result, and
     * other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("requestCode: " + requestCode);
        switch (requestCode) {
            case 2:
                handleUninstallResult(resultCode);
                break;
            case 3:
                handlePreInstalledThemeResult(resultCode);
                break;
            case 4:
                handleThemeClickedResult(resultCode);
                break;
        }
    }

    /**
     * BACK and MENU are handled on key up. An IllegalStateException is reported and the key is
     * returned as not consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean eventProcessed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    handleBackPressed();
                } catch (IllegalStateException ex) {
                    CrashReporter.reportAndLog(ex);
                    eventProcessed = false;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                try {
                    Logger.debug("Settings clicked");
                    startActivity(new Intent(this, SettingsActivity.class));
                } catch (IllegalStateException ex) {
                    CrashReporter.reportAndLog(ex);
                    eventProcessed = false;
                }
                break;
            // Other keys are left unconsumed.
            default:
                eventProcessed = false;
                break;
        }

        return eventProcessed;
    }

    /**
     * Reads the "themeid" string from the extras. When present, it is kept in sThemePackageName
     * for the result and the theme dialog is opened with request code 4.
     */
    private void handleThemeIntent(Intent intent) {
        // open theme install dialog if a theme id is passed
        String themeId = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            themeId = extras.getString("themeid", null);
        } else if (intent.hasExtra("themeid")) {
            themeId = intent.getStringExtra("themeid");
        }

        if (themeId != null) {
            sThemePackageName = themeId;
            Logger.debug("sThemePackageName" + sThemePackageName);
            LauncherUtils.showThemeDialog(this, 4, themeId);
        }
    }

    //region Methods for intent actions

    /**
     * Registers receivers
     */
    private void registerReceivers() {
        Crashlytics.setString("MainActivity", "registerReceivers");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Listens for date, time and time zone changes while started.
        mDateTimeReceiver = new DateTimeReceiver();
        registerReceiver(mDateTimeReceiver, filter);
    }


    /**
     * Handles data after uninstall call
     *
     * @param resultCode
     */
    private void handleUninstallResult(int resultCode) {
        Crashlytics.setString("MainActivity", "onUninstallResult");

        // RESULT_OK leaves userAcceptedRemoving set so onPostResume applies the removal. Cancel or
        // failure clears it, and then the cells stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            Logger.debug("onActivityResult: user accepted the (un)install");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            userAcceptedRemoving = false;

            Logger.debug("onActivityResult: user canceled the (un)install");
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            userAcceptedRemoving = false;
            Logger.debug("onActivityResult: failed to (un)install");
        }

    }

    /**
     * Provides logic after Pre Installed Theme dialog shown
     *
     * @param resultCode result of the dialog
     */
    private void handlePreInstalledThemeResult(int resultCode) {
        Crashlytics.setString("MainActivity", "onPreInstalledTheme");

        // On OK the first installed theme is applied. The default-launcher check follows on both
        // outcomes.
        if (resultCode == Activity.RESULT_OK) {
            String pack = ThemeManager.getFirstInstalledTheme();
            ThemeManager.applyTheme(getApplicationContext(), pack);
        }

        checkIfLauncherIsDefault();
    }

    /**
     * Provides logic after Theme clicked
     *
     * @param resultCode
     */
    private void handleThemeClickedResult(int resultCode) {
        Crashlytics.setString("MainActivity", "onThemeClicked");

        if (resultCode == Activity.RESULT_OK) {
            Logger.debug("onThemeClicked, RESULT_OK");
            // The theme is applied and saved only on OK. The flow then always goes on to the
            // default-launcher check.
            ThemeManager.applyTheme(getApplicationContext(), sThemePackageName);
            ThemeManager.saveTheme(sThemePackageName);
        }

        checkIfLauncherIsDefault();
    }
    //endregion


    //region Methods for "Default launcher" flow

    /**
     * Shows apps animation for first entry to home screen
     */
    private void showAppsAnimation() {
        Crashlytics.setString("MainActivity", "showAppsAnimation");

        // From Lollipop on, the content frame is hidden and revealTask is posted 500 ms later.
        // Earlier versions go straight to stage 2 with no reveal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int delay = 500;
            contentFrameRef = new WeakReference<CustomConstraintLayout>(findViewById(R.id.content_frame));
            contentFrameRef.get().setVisibility(View.INVISIBLE);
            contentFrameRef.get().postDelayed(revealTask, delay);
        } else {
            loadAppsStage2();
        }

    }

    /**
     * Grows a circle from the frame's center to half its larger side over 1000 ms. For example, a
     * 1080×1920 frame reveals from (540, 960) to radius 960. If the frame is gone or detached, no
     * reveal or stage 2 happens.
     */
    private Runnable revealTask = new Runnable() {
        @TargetApi(21)
        @Override
        public void run() {
            ConstraintLayout contentView = contentFrameRef.get();

            if (contentView != null && contentView.isAttachedToWindow()) {
                Animator a = ViewAnimationUtils.createCircularReveal(
                        contentView,
                        contentView.getMeasuredWidth() / 2,
                        contentView.getMeasuredHeight() / 2,
                        0,
                        Math.max(contentView.getWidth(), contentView.getHeight()) / 2);
                a.setDuration(1000);
                a.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Listeners are removed so the end steps run once.
                        animation.removeAllListeners();

                        // A second validation pass runs after the reveal, and then the theme and
                        // default-launcher stage begins.
                        new Thread(dataValidationTask).start();
                        loadAppsStage2();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                contentView.setVisibility(View.VISIBLE);
                a.start();
            }
        }
    };

    /**
     * Advanced flow of loading app
     */
    private void loadAppsStage2() {
        Crashlytics.setString("MainActivity", "loadAppsStage2");
        LogTimer.logLap("MainActivity, loadAppsStage2");


        // With pre-installed themes, request 3's result later calls checkIfLauncherIsDefault.
        // Otherwise the check runs now.
        if (ThemeManager.hasPreInstalledThemes()) {
            Logger.debug("isPreInstalledThemesExist is true");
            LauncherUtils.showDialog(MainActivity.this, 3);
        } else {
            Logger.debug("isPreInstalledThemesExist is false");
            checkIfLauncherIsDefault();
        }

    }

    /**
     * Reads the static stage left by SetAsDefaultActivity. Stage 2 repeats the default check, and
     * stage 4 is reset to 0 before the mascot is shown. Other stages do nothing.
     */
    private void checkSetAsDefaultResult() {
        if (SetAsDefaultActivity.stage == 2) {
            checkIfLauncherIsDefault();

        } else if (SetAsDefaultActivity.stage == 4) {
            SetAsDefaultActivity.stage = 0; // reset static var (stage)

            showTutorialMascot();
        }
    }


    /**
     * Provides check if user set our app as default
     */
    private boolean checkIfLauncherIsDefault() {
        Crashlytics.setString("MainActivity", "checkIfLauncherIsDefault");
        LogTimer.logLap("MainActivity, checkIfLauncherIsDefault");

        final boolean isDefault;

        // If not default, the set-as-default screen opens. If default, the one-time tutorial
        // mascot is shown.
        if (!LauncherUtils.isDefaultLauncher(getApplicationContext())) {
            Logger.debug("Launcher isn't default");
            this.startActivity(new Intent(this, SetAsDefaultActivity.class));
            isDefault = false;
        } else {
            showTutorialMascot();
            isDefault = true;
        }

        return isDefault;
    }

    /**
     * The preference is set before the toast appears, so the mascot shows at most once per
     * install. It stays for 10 s, and a tap opens TutorialActivity.
     */
    private void showTutorialMascot() {
        if (!PreferenceStore.getBooleanPreferenceByKey(getString(R.string.key_tutorial_mascot), false)) {
            PreferenceStore.setPreferenceByKey(getString(R.string.key_tutorial_mascot), true);

            mascotToast = new MascotToast(findViewById(R.id.content_frame))
                .setMessage("Click on me to learn some useful stuff :)")
                .setDuration(10000)
                .setListener(new ToastListener() {
                    @Override
                    public void onToastClicked() {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, TutorialActivity.class));
                    }
                });
            mascotToast.show();
        }
    }

    //endregion

    //region Events

    @Subscribe
    public void onEventDataChanged(DataChangedEvent event) {
        // These handlers use EventBus's default thread mode and run on the posting thread, so
        // updateWidget sends each item change to the UI thread. 100 is the view type this event
        // refreshes.
        updateWidget(100);
    }

    /**
     * 102 is the view type refreshed on a settings change.
     */
    @Subscribe
    public void onEventWeatherWidget(SettingsChangedEvent event) {
        Logger.debug("WeatherWidgetEvent");
        updateWidget(102);
    }

    /**
     * Sticky and on the main thread, so an event posted while stopped arrives when onStart
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventSmartSorting(final SmartSortingEvent event) {
        Logger.debug("onEvent SmartSortingEvent");

        HomeLayoutHelper.smartSortingShown = false;
        // Removing the sticky copy keeps it from coming again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);

        // The sorting screen opens 1 s later, and only for a package with a launch intent.
        if (HomeLayoutHelper.hasLaunchIntent(getPackageManager(), event.packageName)) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("onEvent SmartSortingEvent after delay");
                    startSmartSortingActivity(event.appName, event.appIcon, event.folderName, event.appIcons);
                }
            }, 1000);
        }
    }

    /**
     * Scans every position of every adapter, the dock included, and refreshes each item of the
     * given view type. The position is copied to a final local for the posted runnable.
     */
    private void updateWidget(final int type) {
        Crashlytics.setString("MainActivity", "updateWidget");

        for (final AdapterSection section : sectionAdapters) {
            for (int i = 0; i < section.getItemCount(); i++) {
                if (section.getItemViewType(i) == type) {
                    final int position = i;
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            section.notifyItemChanged(position);
                        }
                    });
                }
            }
        }
    }

    private void startSmartSortingActivity(String appName, String appIcon, String folderName, String[] appIcons) {
        Crashlytics.setString("MainActivity", "startSmartSortingActivity");

        Intent intent = new Intent(this, SmartSortingActivity.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("app_icon", appIcon);
        intent.putExtra("folder_name", folderName);
        intent.putExtra("apps_icons", appIcons);

        // NEW_TASK is added to the start flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //endregion

    //region Methods for class instance preparing

    /**
     * Updates ViewPager depending on count of pages
     */
    public void updateViewPager() {
        Crashlytics.setString("MainActivity", "updateViewPager");

        // Does nothing before the views exist or while the activity finishes.
        if (viewPager == null || isFinishing()) {
            return;
        }

        // The page transition comes from the scroll-animation preference, default 0.
        viewPager.setPageTransformer(
                true,
                Transformers.getTransformerById(
                        PreferenceStore.getIntPreference(R.string.key_scroll_animation, 0)));

        computeSectionCount();


        // A new adapter is made on each call with the current section count and scroll mode.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), sectionCount, AppGridLayout.infiniteScroll);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // The position is set after the adapter so it refers to the new page count. The dock is
        // rebuilt after it, which puts the dock adapter back in slot 0.
        setCurrentPageFromState();
        showBottomIcons();
        PageIndicators.update(this);
    }

    /**
     * With 4 pages this gives 3 sections. When the application or its pages are missing it falls
     * back to 1.
     */
    private void computeSectionCount()
    {
        MyApplication application = (MyApplication) getApplication();
        if (application != null && application.getPages() != null) {
            sectionCount = application.getPages().size() - 1;
        } else {
            sectionCount = 1;
        }
    }

    /**
     * Updates adapter of ViewPager
     */
    public void updatePagerAdapter() {
        Logger.debug("updatePagerAdapter");
        Crashlytics.setString("MainActivity", "updatePagerAdapter");

        if (!hasPages() || isFinishing()) {
            return;
        }

        // Trims a spare empty dock cell first so the dock's column count is right before it
        // redraws.
        removeEmptyBottomCellIfNeed();

        if (pagerAdapter == null) {
            Logger.debug("====> Invoke updateViewPager 1");
            updateViewPager();
        }
        else {
            sectionCount = ((MyApplication) getApplication()).getPages().size() - 1;
            // The existing adapter only gets the new count. A single section forces a full rebuild
            // with setCurrentPageFromState.
            pagerAdapter.setPageCount(sectionCount);

            if(sectionCount == 1)
            {
                Logger.debug("====> Invoke updateViewPager 2");
                updateViewPager();
            }

            PageIndicators.update(this);
            // The dock adapter is notified as well, since its cells can change with the pages.
            bottomRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * In infinite mode the start is sectionCount * 10000 + lastSectionNumber. For example, 2
     * sections and last section 1 give 20001, which maps back to section 1. Otherwise the
     * remembered section is used as the position directly.
     */
    private void setCurrentPageFromState()
    {
        if(AppGridLayout.infiniteScroll)
        {
            int startIndex = sectionCount * 10000 + lastSectionNumber;
            viewPager.setCurrentItem(startIndex);
        }
        else {
            viewPager.setCurrentItem(lastSectionNumber);
        }
    }

    /**
     * The dock starts with 5 columns; updateBottomIconsNum then sets the count from the dock's
     * cells.
     */
    private void initBottomRecyclerView() {
        Crashlytics.setString("MainActivity", "initBottomRecyclerView");

        bottomRecyclerView = findViewById(R.id.bottomRecyclerView);
        if (bottomRecyclerView != null) {
            bottomRecyclerView.setItemAnimator(new ItemMoveAnimator());

            bottomLayoutManager = new CustomGridLayoutManager(this, 5);
            bottomRecyclerView.setLayoutManager(bottomLayoutManager);

            // Returning true for every drag event keeps the dock receiving the drag until the
            // drop. Only ACTION_DROP is handled, and it goes to the dock adapter's drag listener.
            bottomRecyclerView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DROP:
                            Logger.debug("ACTION_DROP");
                            AdapterSection adapter = (AdapterSection) bottomRecyclerView.getAdapter();
                            adapter.dragListener.handleDrag(event);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });
        } else {
            Logger.error("mBottomRecyclerView is NULL");
        }
    }

    /**
     * The dock adapter wraps pages.get(0) with section number -2, the number openFolderByName and
     * pendingCellPoint use for the dock.
     */
    private void showBottomIcons() {

        Crashlytics.setString("MainActivity", "showBottomIcons");
        updateBottomIconsNum();

        AdapterSection sectionAdapter = new AdapterSection((ArrayList<AppCell>)
                ((MyApplication) getApplication()).getPages().get(0), this, -2);
        bottomRecyclerView.setAdapter(sectionAdapter);

        // The dock fills slot 0. Whatever was there is replaced, which startWobbleFlow relies on.
        if (sectionAdapters.size() == 0) {
            sectionAdapters.add(sectionAdapter);
        } else {
            sectionAdapters.set(0, sectionAdapter);
        }
    }

    /**
     * With 5 or more dock cells of which fewer than 5 hold apps, at least one cell is empty, and
     * the last empty one is removed. For example, cells [a, b, empty, c, d] give count 4, so index
     * 2 is removed and 4 cells remain.
     */
    private void removeEmptyBottomCellIfNeed() {
        Crashlytics.setString("MainActivity", "removeIconsAtBottomStripIfNeed");

        ArrayList<AppCell> appCells = ((MyApplication) getApplication()).getPages().get(0);
        if (appCells.size() > 4) {

            int count = 0;
            int index = 0;
            for (AppCell cell : appCells) {
                if (cell.items.size() > 0) {
                    count++;
                } else {
                    index = appCells.indexOf(cell);
                }
            }

            if (count < 5) {
                Logger.debug("Remove empty cell");
                appCells.remove(index);
                updateBottomIconsNum();
            }
        }
    }

    /**
     * When the dock has fewer than 5 cells and none is empty, it inserts an empty cell at index
     * and records that index. index must be between 0 and the cell count.
     */
    private void addBottomStripEmptyCellIfNeed(int index) {
        Crashlytics.setString("MainActivity", "addBottomStripEmptyCellIfNeed");

        ArrayList<AppCell> appCells = ((MyApplication) getApplication()).getPages().get(0);
        if (appCells.size() < 5) {

            boolean isPresentEmptyCell = false;
            for (AppCell cell : appCells) {
                if (cell.items.size() == 0) {
                    isPresentEmptyCell = true;
                }
            }


            if (!isPresentEmptyCell) {
                appCells.add(index, new AppCell());
                Logger.debug("Add empty cell");
                updateBottomIconsNum();
                bottomEmptyCellIndex = index;
            }
        }
    }

    private void updateBottomIconsNum() {
        Crashlytics.setString("MainActivity", "updateBottomIconsNum");

        int count = 4;
        ArrayList<ArrayList<AppCell>> pages = ((MyApplication) getApplication()).getPages();
        if (pages != null && pages.size() > 0) {
            count = ((MyApplication) getApplication()).getPages().get(0).size();

            // The dock never has fewer than 4 columns. For example, 3 cells give 4 columns and 5
            // cells give 5.
            if (count < 4) {
                count = 4; // at least 4 icon slots
            }
        }

        bottomLayoutManager.setSpanCount(count);
        // The adapter is null on the first call from showBottomIcons, before it is set.
        if (bottomRecyclerView.getAdapter() != null)
            bottomRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void refreshAllSections() {
        for (AdapterSection section : sectionAdapters) {
            section.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes one cell at point or finishes a pending removal there. A null point means a full
     * pager update and ends the pending removal.
     */
    public void notifyAdapterAboutChangeAtPoint(final Point point) {
        Crashlytics.setString("MainActivity", "notifyAdapterAboutChangeAtPoint");
        Logger.debug("notifyAdapterAboutChangeAtPoint");

        if (point == null) {
            Logger.debug("pointCellPosition == null, so  updatePagerAdapter()");
            MainActivity.userAcceptedRemoving = false;
            updatePagerAdapter();
        }
        else {
            Logger.debug("pointCellPosition :" + point.x + " , " + point.y);
            // No adapters are registered yet, so the pager is updated and the call is retried
            // after 1 s. It repeats until adapters exist.
            if (sectionAdapters.size() == 0) {
                updatePagerAdapter();

                if (viewPager != null) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdapterAboutChangeAtPoint(point);
                        }
                    }, 1000);
                }
            } else {
                for (final AdapterSection section : sectionAdapters) {
                    Logger.debug("adapter.sectionNum: " + section.sectionNum);
                    // Every adapter whose section number equals x is handled, and x = -2 targets
                    // the dock. The removal flag is cleared after the first match removes the
                    // cell.
                    if (section.sectionNum == point.x) {
                        if (MainActivity.userAcceptedRemoving) {
                            section.onAppRemoved(point.y);
                            MainActivity.userAcceptedRemoving = false;
                        }
                        else {
                            Logger.debug("notifyItemChanged at section: " + section.sectionNum + "  and position: " + point.y);
                            // Posted through the pager so the item change runs on the UI thread.
                            viewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    section.notifyItemChanged(point.y);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Add new instance of sectionAdapter to list
     *
     * @param sectionAdapter new sectionAdapter object which should be added
     */
    public void addAdapter(AdapterSection sectionAdapter) {
        Crashlytics.setString("MainActivity", "addAdapter");

        // Changes while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }

        try {
            sectionAdapters.add(sectionAdapter);
        } catch (IndexOutOfBoundsException ex) {
            CrashReporter.reportAndLog(ex);
        }
    }

    /**
     * Remove adapter from list
     *
     * @param sectionAdapter sectionAdapter object which should be removed
     */
    public void removeAdapter(AdapterSection sectionAdapter) {
        Crashlytics.setString("MainActivity", "removeAdapter");

        if (isFinishing()) {
            return;
        }

        try {
            if (sectionAdapters.contains(sectionAdapter)) {
                sectionAdapters.remove(sectionAdapter);
            }
        } catch (IllegalStateException ex) {
            CrashReporter.reportAndLog(ex);
        }
    }

    public MainSectionsViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Returns the live list itself; callers that change it change the activity's set.
     */
    public ArrayList<AdapterSection> getAdapters() {
        return sectionAdapters;
    }

    //endregion

    /**
     * Starts wobbling animation on the given adapter and on its counterpart:
     * the current page's adapter if the given one is the dock, else the dock
     *
     * @param item adapter to start wobbling
     */
    public void startWobbleFlow(AdapterSection item) {
        Crashlytics.setString("MainActivity", "startWobbleFlow");

        item.startWobble(true);

        // Slot 0 is taken to be the dock, as showBottomIcons sets it.
        AdapterSection bottomAdapter = sectionAdapters.get(0);
        if(bottomAdapter.equals(item)) {

            // The current section is position % sectionCount. For example, item 30001 with 3
            // sections gives section 1. In finite mode the position is already below sectionCount
            // and stays the same.
            int sectionNumber = viewPager.getCurrentItem() % sectionCount;
            for (int i = 1; i < sectionAdapters.size(); i++) {
                AdapterSection adapter = sectionAdapters.get(i);
                if (adapter.sectionNum == sectionNumber) {
                    adapter.startWobble(true);
                }
            }
        }
        else {
            bottomAdapter.startWobble(true);
        }
    }

    /** Edit mode starts with the first drag from a section (or a folder): everything wobbles. */
    public void startEditMode(AdapterSection section) {
        editMode = true;
        startWobbleFlow(section);
    }

    /** An empty page was appended for the drag: the pager must reach it. */
    public void onDragStarted() {
        updatePagerAdapter();
    }

    /** The current page was rebound after scrolling (infinite mode): its wobble must go on. */
    public void onCurrentPageRefreshed() {
        // Starting from the dock adapter makes startWobbleFlow also wobble the current section's
        // adapter.
        if (editMode && sectionAdapters.size() > 0) {
            startWobbleFlow(sectionAdapters.get(0));
        }
    }

    /** Grid taps are ignored while an icon is dragged. */
    public boolean isBusy() {
        return isDragging;
    }

    public void onPageIndicatorsClick() {
        Crashlytics.setString("MainActivity", "onPageIndicatorsClick");
        // a tap on the strip turns to the next page, from the last one back to the first
        int next = viewPager.getCurrentItem() + 1;
        // For example, with 3 pages on page 2, next is 3, which is not below 3, so the pager goes
        // to 0.
        viewPager.setCurrentItem(next < pagerAdapter.getCount() ? next : 0, true);
    }

    /** Called from a layout pass that failed: the pages are rebuilt after it. */
    public void recoverFromLayoutError() {
        // Posted so the rebuild runs after the failed layout pass has returned.
        viewPager.post(updateUiTask);
    }

    /** Badge counts changed (NotificationCountService). */
    public void updateNotificationCount() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the refresh is
        // always on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAllSections();
            }
        });
    }

    /**
     * Only stops the dock adapter's wobble; nothing here starts it again.
     */
    public void restartDockWobbleAnimation() {
        Crashlytics.setString("MainActivity", "restartDockWobbleAnimation");

        AdapterSection bottomAdapter = (AdapterSection) bottomRecyclerView.getAdapter();
        if (bottomAdapter != null) {
            bottomAdapter.stopWobble();
        }
    }

    /**
     * Closes an open folder unless an app removal is pending
     */
    public void closeFolderIfItOpen() {
        Crashlytics.setString("MainActivity", "closeFolderIfItOpen");

        // Called from onStop. A pending removal keeps the folder open for
        // handleUserAcceptedRemoving.
        if(!userAcceptedRemoving) {
            closeFolderOrHideFolderIfOpen();
        }
    }

    /**
     * Handles close of folder and hide action
     */
    public boolean closeFolderOrHideFolderIfOpen() {
        Crashlytics.setString("MainActivity", "closeFolderOrHideFolderIfOpen");

        // Returns true when something was closed. The folder view is checked before the
        // hidden-apps view, and at most one is closed per call. Returns false while finishing.
        if (isFinishing()) {
            return false;
        }

        View enlargeFolder = findViewById(R.id.enlarge_folder);
        View hideFolder = findViewById(R.id.enlarge_hidden_folder);

        if (enlargeFolder != null) {
            ((EnlargeFolderView) enlargeFolder).close(MainActivity.this);
            return true;
        } else if (hideFolder != null) {
            ((HiddenAppsView) hideFolder).close(MainActivity.this);
            return true;
        }
        return false;
    }

    private void openFolderFromIntent(Intent intent) {
        String folderName = null;

        Bundle data = intent.getExtras();
        if (data != null) {
            folderName = data.getString("extra_folder_name", null);
        }

        // Reads "extra_folder_name" from the extras, with hasExtra as a second path.
        if (folderName == null && intent.hasExtra("extra_folder_name")) {
            folderName = intent.getStringExtra("extra_folder_name");
        }

        if (folderName != null) {
            Logger.debug("Open Folder: " + folderName);
            openFolderByName(folderName);
        }

    }

    private void openFolderByName(final String name) {
        Crashlytics.setString("MainActivity", "openFolderByName");

        if (name != null) {
            final ArrayList<ArrayList<AppCell>> pages = ((MyApplication) getApplication()).getPages();

            outerloop:
            for (ArrayList<AppCell> page : pages)
            {
                for (AppCell cell : page)
                {
                    // Only cells with a category and more than one item count as folders. The
                    // search stops at the first name match.
                    if (cell.getCategory() != null && cell.items.size() > 1) {
                        if (cell.getCategory().equals(name)) {
                            // Subtracting one turns the page index into a section number, because
                            // page 0 is the dock, whose adapter has section -2.
                            openFolder(pages.indexOf(page) == 0 ? -2 : pages.indexOf(page) - 1, page.indexOf(cell));
                            break outerloop;
                        }
                    }
                }
            }
        }
    }

    /**
     * For a section, the pager moves by the gap between the target section and the current one.
     * Then the attached view whose holder sits at cellNum is clicked, which opens the folder.
     */
    private void openFolder(final int pageNum, final int cellNum) {
        Crashlytics.setString("MainActivity", "openFolder");

        Logger.debug("pageNum: " + pageNum);
        Logger.debug("cellNum: " + cellNum);

        //Setup ViewPager to open section where app is placed
        if (viewPager != null) {
            // For example, item 30001 with 3 sections is section 1; to reach section 2 it goes to
            // 2 - 1 + 30001 = 30002. The dock (-2) skips the move.
            int realSecNum = viewPager.getCurrentItem() % sectionCount;
            if (pageNum >= 0)
                viewPager.setCurrentItem(
                        pageNum - realSecNum + viewPager.getCurrentItem());

            Logger.debug("realSecNum: " + realSecNum);

            for (final AdapterSection section : sectionAdapters) {
                if (section.sectionNum == pageNum) {
                    // opens the folder cell of this section (the dock included)
                    for (View view : section.getAttachedViews()) {
                        BaseViewHolder holder = (BaseViewHolder) view.getTag(R.string.tagViewHolder);
                        // Only views attached right now are searched, so a cell that is not
                        // attached is not clicked.
                        if (holder != null && holder.getAdapterPosition() == cellNum) {
                            view.performClick();
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches an app by package name, unless an overlay is shown, edit mode is on or the name is
     * null.
     */
    @Override
    public void onPackageLaunched(String packageName) {

        Crashlytics.setString("MainActivity", "onClick");
        Crashlytics.setString("name", packageName);

        if (overlayView != null || editMode || packageName == null) {
            return;
        }

        // getLaunchIntentForPackage returns null for a package with no launch activity, and the
        // NullPointerException that follows is reported.
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (NullPointerException ex) {
            CrashReporter.reportAndLog(ex);
        }
    }

    @Override
    public void onPackageClicked(String packageName) {
        startActivityByName(packageName);
    }

    private void startActivityByName(String name) {
        Crashlytics.setString("MainActivity", "startActivityByName");

        // Game entries need a network, or else only a toast appears.
        if (HomeLayoutHelper.isGameEntry(name) && !LauncherUtils.isNetworkConnected(this)) {
            LauncherUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.no_internet));
        } else {
            Intent i = HomeLayoutHelper.buildLaunchIntent(name, getPackageManager(), getApplicationContext());

            // Names with no launch intent are logged as a custom event and nothing starts.
            if (i == null) {
                Answers.getInstance().logCustom(new CustomEvent("AppsListFragment | startActivityByName: " + name));
            } else {
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // An intent that no activity can handle shows an "app not supported" toast and
                    // is logged with its name.
                    LauncherUtils.showToast(getApplicationContext(), R.string.app_not_supported);

                    Answers.getInstance().logCustom(new CustomEvent("ActivityNotFoundException").putCustomAttribute("name", name));
                }
            }
        }
    }

    /**
     * The uninstall request is passed to HomeLayoutHelper.
     */
    @Override
    public void onPackageRemoved(String packageName) {
        Crashlytics.setString("MainActivity", "onUninstall");
        Logger.debug("onUninstall");

        HomeLayoutHelper.requestUninstall(this, packageName);
    }

    /**
     * Clicks the item at position in the current page's grid. Nothing happens when that holder is
     * not bound.
     */
    @Override
    public void onPositionChanged(int position) {
        Crashlytics.setString("MainActivity", "onOpenFolder");
        Logger.debug("onOpenFolder");

        if (pagerAdapter != null) {
            AppListFragment appListFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (appListFragment != null && appListFragment.recyclerView != null) {
                RecyclerView.ViewHolder holder = appListFragment.recyclerView.findViewHolderForAdapterPosition(position);

                if (holder != null) {
                    holder.itemView.performClick();
                }
            } else {
                Logger.error("appListFragment.mRecyclerView is null, check how it affect the openFolder flow");
            }
        }
    }

    /**
     * A dock position being chosen makes room with an empty cell there.
     */
    @Override
    public void onPositionSelected(int position) {
        addBottomStripEmptyCellIfNeed(position);
    }

    /**
     * Keeps the article so showFragment(10) can read its link. Adding to the back stack lets back
     * return to the list.
     */
    @Override
    public void onArticleSelected(FeedItem item) {
        Log.d("TITLE: ", item.getTitle());

        selectedFeedItem = item;
        showFragment(10, true);
    }

    /**
     * The string is used as the link of a new FeedItem, which is opened like a selected article.
     */
    @Override
    public void onTitleChanged(String title) {
        //PREPARE RESOURCE TO SHOW
        FeedItem item = new FeedItem().setLink(title);

        onArticleSelected(item);
    }

    /**
     * Categories replace the drawer content without a back stack entry.
     */
    @Override
    public void onSectionChanged(int category) {
        Logger.debug("onCategorySelected: " + category);

        showFragment(category, false);
    }

    @Override
    public void updateLastUpdateLabel(String message) {
    }

    /**
     * Reuses a fragment already tagged "tag" + id. Ids 0 to 9 create a NewsFragment with their
     * feed code, and 10 creates a web page for the selected article. An unknown id, or 10 with no
     * article, leaves navFragment null and changes nothing.
     */
    private void showFragment(int fragmentId, boolean addToBackStack) {
        navFragment = getSupportFragmentManager().findFragmentByTag("tag" + fragmentId);
        if (navFragment == null) {
            switch (fragmentId) {
                case 0:
                    navFragment = NewsFragment.newInstance("h");
                    break;
                case 1:
                    navFragment = NewsFragment.newInstance("w");
                    break;
                case 2:
                    navFragment = NewsFragment.newInstance("b");
                    break;
                case 3:
                    navFragment = NewsFragment.newInstance("n");
                    break;
                case 4:
                    navFragment = NewsFragment.newInstance("t");
                    break;
                case 5:
                    navFragment = NewsFragment.newInstance("el");
                    break;
                case 6:
                    navFragment = NewsFragment.newInstance("p");
                    break;
                case 7:
                    navFragment = NewsFragment.newInstance("e");
                    break;
                case 8:
                    navFragment = NewsFragment.newInstance("s");
                    break;
                case 9:
                    navFragment = NewsFragment.newInstance("m");
                    break;
                case 10:
                    if (selectedFeedItem != null)
                        navFragment = WebContentFragment.newInstance(selectedFeedItem.getLink());
                    break;
            }
        }


        if (navFragment != null) {
            // Commits allow state loss, so a change made after state saving is not rejected.
            if (addToBackStack) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null).replace(R.id.nav_view, navFragment, "tag" + fragmentId)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nav_view, navFragment, "tag" + fragmentId)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Skipping the super call means the framework's view and fragment state is not written to the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }
}
