/*
 * Gathers every non-built-in item of the application's shared pages, sorts them by label and shows
 * them four to a row in HideAppsListAdapter. The adapter receives the same AppItem objects the
 * pages hold. Flags it changes are therefore already in pages when onPause saves them.
 */
package com.ixtelix.ui.activities.hideapps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.adapters.HideAppsListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Choice of the hidden apps (from the hidden-apps view): every installed app of the home pages
 * in HideAppsListAdapter's selectable grid, where a selected app is marked isHole. Leaving the
 * screen saves the pages and refreshes the home screen, where hidden apps show as empty cells.
 */
public class HideAppsListActivity extends AppCompatActivity {
    private ArrayList<ArrayList<AppCell>> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "HideAppsListActivity");
        setContentView(R.layout.activity_hide_apps_list);

        // Folders are walked item by item, so apps inside folders are listed too.
        ArrayList<AppItem> apps = new ArrayList<>();
        pages = ((MyApplication) getApplication()).getPages();
        if (pages != null) {
            for (ArrayList<AppCell> page : pages) {
                for (AppCell cell : page) {
                    for (AppItem item : cell.items) {
                        if (!item.isAppEntry) {
                            apps.add(item);
                        }
                    }
                }
            }
        }
        // Sorting this separate list leaves the order inside the pages unchanged.
        Collections.sort(apps, AppItem.ALPHABETICAL);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new HideAppsListAdapter(apps));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pages != null) {
            HomeLayoutHelper.saveAndRefreshAt(null, pages);
        }
    }
}
