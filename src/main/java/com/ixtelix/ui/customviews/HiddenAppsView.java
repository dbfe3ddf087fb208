/*
 * An overlay that shows the apps returned by HomeLayoutHelper.createEdgePage in a three-column
 * grid and launches the one tapped. It also has buttons to open HideAppsListActivity and to toggle
 * the passcode lock. The constructor builds the folder; initViews inflates the layout and attaches
 * the view to content_frame; animateOpen grows it out of the anchor while fading the launcher
 * chrome. close reverses the fades, shrinks the view into the anchor and then cleanupAfterClose
 * detaches it. A timed analytics event runs from initViews to close.
 */
package com.ixtelix.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.LogTimer;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.hideapps.HideAppsListActivity;
import com.ixtelix.ui.adapters.HiddenAppsAdapter;
import com.flurry.android.FlurryAgent;

/**
 * Overlay for the apps returned by createEdgePage. isShowing and isLocked are static, so every
 * instance shares them.
 */
public class HiddenAppsView extends FrameLayout implements View.OnClickListener {

    /**
     * Open and close durations in milliseconds; CLOSE_DURATION is also used to fade the chrome out
     * on open.
     */
    private static final long OPEN_DURATION = 250;
    private static final long CLOSE_DURATION = 250;
    private AppCell folderInfo;
    private View anchorView;
    private Context context;
    private RecyclerView recyclerView;
    private ImageButton lockButton;
    /**
     * Screen position the close animation shrinks to; it is computed during opening and refreshed
     * when opening ends.
     */
    private int[] anchorLocation;
    public static Boolean isShowing = false;
    public static Boolean isLocked = true;
    private MainActivity activity;

    public HiddenAppsView(Context context, View anchorView) {
        super(context);

        this.context = context;
        // The application object is expected to be MyApplication, which supplies both the main
        // activity and the home pages.
        MyApplication application = (MyApplication) context.getApplicationContext();
        activity = application.getMainActivity();

        this.folderInfo = HomeLayoutHelper.createEdgePage(application.getPages());
        Logger.debug("Hide Apps 3");
        // When createEdgePage returns null, nothing is inflated or attached, and the lock icon
        // is not set.
        if (folderInfo != null) {
            Logger.debug("Hide Apps 4");
            this.initViews(anchorView);
            updateLockIcon();
        }
    }

    private void initViews(View anchorView) {
        LogTimer.reset();
        // Starts a timed event; close ends it with the same event name.
        FlurryAgent.logEvent(this.getContext().getString(R.string.hide_apps_event), true);
        inflate(this.context, R.layout.enlarge_hide_folder, this);

        View rootView = findViewById(R.id.enlarge_hidden_folder);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, AppGridLayout.getStatusBarHeight(), 0, 0);


        MainActivity activity = MyApplication.getMainActivity();
        Logger.debug("Hide Apps 5");
        // Without a main activity, the view is inflated but never attached or opened.
        if (activity == null) {
            Logger.debug("Hide Apps 6");
        } else {
            // Records that the hidden-apps screen has been opened.
            PreferenceStore.setPreferenceByKey(this.getContext().getString(R.string.validatehideappskey), true);
            if (activity.findViewById(R.id.content_frame) != null) {
                if (activity.findViewById(R.id.content_frame) != null) {
                    Logger.debug("Hide Apps 7");
                    ViewGroup contentFrame = (ViewGroup)activity.findViewById(R.id.content_frame);
                    contentFrame.addView(this);
                }
                recyclerView = (RecyclerView) this.findViewById(R.id.hidden_recycler_view);
                ImageButton doneButton = (ImageButton) this.findViewById(R.id.add_remove_hidden_apps);
                lockButton = (ImageButton) this.findViewById(R.id.lock_unlock_hidden_apps);
                doneButton.setOnClickListener(this);
                lockButton.setOnClickListener(this);
                int[] anchorLocation = new int[2];
                // The anchor's screen x,y, which animateOpen shifts in place.
                anchorView.getLocationOnScreen(anchorLocation);
                this.setId(R.id.enlarge_hidden_folder);
                this.anchorView = anchorView;
                this.animateOpen(anchorLocation);
            }
        }
    }

    private void animateOpen(final int anchorLocation[]) {
        isShowing = true;
        activity = MyApplication.getMainActivity();
        // Registered as the activity's enlarged view immediately, not after the animation.
        activity.enlargedView = this;
        final MainSectionsViewPager pager = activity.getViewPager();
        pager.setSwipeEnabled(false);

        setupAdapter();

        // Start point of the grow animation, relative to the anchor cell
        this.anchorLocation = anchorLocation;
        // For example, with an item width of 100 and height of 120, an anchor at (300, 500)
        // becomes (130, 230); the double result is truncated to int.
        this.anchorLocation[0] -= (AppGridLayout.getItemWidth() * 1.7);
        this.anchorLocation[1] -= (AppGridLayout.getItemHeight() * 2.25);

        final int translateX = this.anchorLocation[0];
        final int translateY = this.anchorLocation[1];
        // A zero-duration jump that places the view at the offset anchor at 0.2 scale; the next
        // set grows it to full size over OPEN_DURATION.
        ViewAnimations.playTranslationUniformScale(this, 0, 0, translateX, translateY, 0.2f).start();
        ViewAnimations.createFadeAnimator(pager, CLOSE_DURATION, 0, 1f, 0f).start();
        ViewAnimations.createFadeAnimator(activity.findViewById(R.id.indicatorsLinLayout), CLOSE_DURATION, 0, 1f, 0f).start();
        // The bottom bar fades over 400 ms, longer than the 250 ms used for the pager and
        // indicators.
        ViewAnimations.createFadeAnimator(activity.findViewById(R.id.bottomRecyclerView), 400, 0, 1f, 0f).start();

        AnimatorSet set = ViewAnimations.playTranslationScale(this, OPEN_DURATION, 0, translateX, 1, translateY, 1, 0.2f, 1.0f);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-reads the anchor's screen position after opening, so close shrinks back to
                // where the anchor is now.
                int []anchorLocation = new int[2];
                anchorView.getLocationOnScreen(anchorLocation);
                HiddenAppsView.this.anchorLocation = anchorLocation;
                HiddenAppsView.this.anchorLocation[0] -= (AppGridLayout.getItemWidth() * 1.7);
                HiddenAppsView.this.anchorLocation[1] -= (AppGridLayout.getItemHeight() * 2.25);
            }
        });
        set.start();
    }

    private void setupAdapter() {

        // Three-column grid; each selection is reported to appSelectListener, and the adapter is
        // always given the GENERAL ad category.
        GridLayoutManager manager = new GridLayoutManager(this.context, 3);
        recyclerView.setLayoutManager(manager);

        AdManager.AdCategory category = AdManager.AdCategory.GENERAL;


        HiddenAppsAdapter adapter = new HiddenAppsAdapter(folderInfo, appSelectListener, category);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Selections are ignored in edit mode. The names "Photos" and "Messages" are mapped to system
     * intents, and any other value is treated as a package name to launch.
     */
    private HiddenAppsAdapter.AppSelectListener appSelectListener = new HiddenAppsAdapter.AppSelectListener() {
        @Override
        public void onAppSelected(String packageName, boolean isNew) {
            if (!MainActivity.editMode) {
                Intent intent = null;
                switch (packageName) {
                    case "Photos" :
                        // Opens a chooser for apps that can view the internal image media
                        // collection.
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("content://media/internal/images/media"));
                        intent = Intent.createChooser(intent, "Open gallery");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        break;
                    case "Messages" :
                        PackageManager pm = context.getPackageManager();

                        // On KitKat and later, the default SMS app's launch intent is used. If
                        // there is no default SMS app, a main intent with the MMS/SMS type is used
                        // instead. Older versions always use that typed intent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                        if (defaultSms != null)  {
                            intent = pm.getLaunchIntentForPackage(defaultSms);
                        } else {
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.setType("vnd.android-dir/mms-sms");
                        }
                        // A default SMS app without a launch intent is not started.
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                        } else {
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.setType("vnd.android-dir/mms-sms");
                            context.startActivity(intent);
                        }
                        break;
                    default:
                        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        // NEW_TASK lets the launch work from a context that is not an Activity.
                        // An app without a launch intent (e.g. uninstalled) is not started.
                        if (appIntent != null) {
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(appIntent);
                        }
                        break;
                }

            }
        }
    };

    /**
     * Order matters: the chrome fades back in, then the view shrinks into anchorLocation and is
     * detached when that ends. With no anchorLocation, it is detached at once. Ends the timed
     * event started in initViews.
     */
    public void close(final MainActivity activity) {
        isShowing = false;
        final MainSectionsViewPager pager = activity.getViewPager();
        pager.setSwipeEnabled(true);
        ViewAnimations.createFadeAnimator(pager, CLOSE_DURATION, 0, 0, 1).start();
        ViewAnimations.createFadeAnimator(activity.findViewById(R.id.indicatorsLinLayout), CLOSE_DURATION, 0, 0, 1).start();
        ViewAnimations.createFadeAnimator(activity.findViewById(R.id.bottomRecyclerView), CLOSE_DURATION, 0, 0, 1).start();

        if (anchorLocation != null) {
            AnimatorSet animatorSet = ViewAnimations.playTranslationUniformScale(this, CLOSE_DURATION, 0, anchorLocation[0], anchorLocation[1], 0.0f);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    cleanupAfterClose(activity);
                }
            });
            animatorSet.start();
        } else {
            cleanupAfterClose(activity);
        }
        pager.setEnabled(true);
        FlurryAgent.endTimedEvent(getResources().getString(R.string.hide_apps_event));
    }

    /**
     * Removes the view from its parent if it is still attached, and drops the stored context.
     */
    private void cleanupAfterClose(MainActivity activity) {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        MainSectionsViewPager pager = activity.getViewPager();
        // The activity's enlarged-view reference is cleared only when the pager is not being
        // dragged; otherwise it stays set.
        if (!pager.isDragging()) {
            activity.enlargedView = null;
        }
        context = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the hidden-apps list in a new task and closes this overlay.
            case R.id.add_remove_hidden_apps:
                Intent intent = new Intent(v.getContext(), HideAppsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                close(activity);
                break;
            case R.id.lock_unlock_hidden_apps:
                // The toggle reads the static isLocked, which updateLockIcon takes from the stored
                // key_use_passcode. Both are written together here.
                if (isLocked) {
                    isLocked = false;
                    PreferenceStore.setPreference(R.string.key_use_passcode, false);
                    LauncherUtils.showCustomToast(this.getContext(), v.getResources().getString(R.string.folderUnlock));
                    lockButton.setImageResource(R.drawable.btn_lock_open_hide_app);
                } else {
                    isLocked = true;
                    PreferenceStore.setPreference(R.string.key_use_passcode, true);
                    LauncherUtils.showCustomToast(this.getContext(), v.getResources().getString(R.string.folderLock));
                    lockButton.setImageResource(R.drawable.btn_lock_close_hide_app);
                }
        }
    }

    /**
     * Syncs the static isLocked from key_use_passcode, which defaults to locked when unset, and
     * shows the matching icon. Does nothing when initViews did not find the lock button.
     */
    private void updateLockIcon() {
        if (lockButton != null) {
            boolean locked = PreferenceStore.getBooleanPreference(R.string.key_use_passcode, true);
            isLocked = locked;
            if (locked) {
                lockButton.setImageResource(R.drawable.btn_lock_close_hide_app);
            } else {
                lockButton.setImageResource(R.drawable.btn_lock_open_hide_app);
            }
        }
    }
}
