/*
 * Lists every home-screen app that has a badge so the user can toggle it, and persists the
 * changes. onResume rebuilds the list from the application's pages and hands it to a single-column
 * BadgesAdapter. The AppItem objects in the list are the ones held by those pages, so their
 * selected flags are what onStop saves through HomeLayoutHelper. updateBadgePermissions recomputes
 * each badged app's selected flag from granted permissions and runs after any activity result.
 */
package com.ixtelix.ui.activities.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.BadgeHelper;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.adapters.BadgesAdapter;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class SetBadgesActivity extends AppCompatActivity {
    /**
     * Replaced by a new list on every onResume, so items from earlier visits are not duplicated.
     */
    private ArrayList<AppItem> badges;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SetBadgesActivity");
        setContentView(R.layout.activity_set_badges);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so flags changed in onActivityResult, which Android delivers
        // before onResume, show up when the user returns.
        loadBadges();
        setupRecycler();
    }


    private void loadBadges() {
        badges = new ArrayList<>();

        // Without notification access, only system badges stay active. selected is set on the
        // items from getPages(), which onStop() saves back.
        boolean requirePermissions = !BadgeHelper.isNotificationAccessEnabled(this);

        ArrayList<ArrayList<AppCell>> homeApps = ((MyApplication) getApplicationContext()).getPages();
        // If the pages are not loaded, the screen closes with a toast; badges is still an empty,
        // non-null list, so setupRecycler in onResume still runs without error.
        if (homeApps == null) {
            LauncherUtils.showCustomToast(this, "Error, please try later");
            finish();
        } else {
            for (ArrayList<AppCell> page : homeApps) {
                for (AppCell cell : page) {
                    for (AppItem app : cell.items) {
                        if (app.hasBadge) { // check if app has selected badge
                            // Only non-app-entry items are deselected when notification access is
                            // missing; app entries keep their current flag.
                            if (requirePermissions && !app.isAppEntry)
                                app.selected = false; // check needed permissions
                            badges.add(app);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves on every stop, whether or not any flag changed.
        HomeLayoutHelper.saveData(((MyApplication) getApplicationContext()).getPages());
    }

    private void setupRecycler() {
        RecyclerView rvBadges = findViewById(R.id.recyclerView);
        rvBadges.setHasFixedSize(true);
        // A span count of 1 lays the badges out in a single column.
        final GridLayoutManager grid = new GridLayoutManager(this, 1);
        rvBadges.setLayoutManager(grid);
        rvBadges.setItemAnimator(new DefaultItemAnimator());
        BadgesAdapter adapter = new BadgesAdapter(badges);
        rvBadges.setAdapter(adapter);
    }

    // region Listeners
    public void onBackBtn(View view) {
        try {
            super.onBackPressed();
        } catch (IllegalStateException i) {
            CrashReporter.reportAndLog(i);
        }
    }

    /**
     * Recomputes selected for each badged app from current permissions. Phone needs
     * READ_CALL_LOG, and its missed-call badge is saved only when that is granted. Messages needs
     * READ_SMS. Every other badge is active. Apps are matched by their name against string
     * resources. Does nothing when home apps are not loaded.
     */
    static void updateBadgePermissions(Context context) {
        ArrayList<ArrayList<AppCell>> homeApps = ((MyApplication) context.getApplicationContext()).getPages();
        if (homeApps != null) {
            for (ArrayList<AppCell> page : homeApps) {
                for (AppCell cell : page) {
                    for (AppItem app : cell.items) {
                        if (app.hasBadge) { // check if app has selected badge
                            if (app.isAppEntry) {
                                if (app.label.equals(context.getString(R.string.appPhone))) {
                                    boolean phone = PermissionHelper.hasPermission(Manifest.permission.READ_CALL_LOG);
                                    // The missed-call badge is saved only on the branch where
                                    // READ_CALL_LOG is granted, before selected is updated.
                                    if (phone) BadgeHelper.saveMissedCallBadge(context.getApplicationContext());
                                    app.selected = phone;
                                } else if (app.label.equals(context.getString(R.string.appMessages))) {
                                    app.selected = PermissionHelper.hasPermission(Manifest.permission.READ_SMS);
                                } else {
                                    app.selected = true;
                                }
                            } else {
                                app.selected = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the requestCode and resultCode, so returning from any
        // launched activity refreshes the flags.
        updateBadgePermissions(getApplicationContext());
    }

    // endregion Listeners
}
