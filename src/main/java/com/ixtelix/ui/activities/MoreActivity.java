/*
 * Lists the built-in entries of the edge page and the default first page as label-and-icon views
 * in a grid, and launches the one tapped. Each view's tag carries the entry's packageName, which
 * for built-ins is the English label used as the launch key. onClick passes that key to
 * HomeLayoutHelper.buildLaunchIntent and starts whatever intent comes back.
 */
package com.ixtelix.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The launcher's built-in entries in one grid (two-finger pull-down on the home screen, or the
 * More button of the quick-toggle notification, extra "moreintent"). A tap opens the entry the
 * way its home cell does, through HomeLayoutHelper.buildLaunchIntent.
 */
public class MoreActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "MoreActivity");
        Logger.debug("MoreActivity from notification: " + getIntent().hasExtra("moreintent"));
        setContentView(R.layout.activity_more);
        GridLayout grid = findViewById(R.id.more_grid);

        // Entries appear in edge-page order, then in first-page order.
        ArrayList<AppCell> cells = HomeLayoutHelper.createEdgePageItems(this);
        cells.addAll(HomeLayoutHelper.createDefaultFirstPage(this));
        for (AppCell cell : cells) {
            // the booster works in its home cell and has no screen to open
            if (cell.items.size() == 0 || TextUtils.isEmpty(cell.items.get(0).label) || cell.items.get(0).specialType == 103) {
                continue;
            }
            AppItem item = cell.items.get(0);
            View entry = getLayoutInflater().inflate(R.layout.search_offer_item, grid, false);
            ((TextView) entry.findViewById(R.id.item_app_label)).setText(item.label);
            // A null iconUri leaves the icon view as the layout sets it.
            if (item.iconUri != null) {
                Picasso.with(this).load(Uri.parse(item.iconUri)).into((ImageView) entry.findViewById(R.id.item_app_icon));
            }
            entry.setTag(item.packageName);
            entry.setOnClickListener(this);
            grid.addView(entry);
        }
    }

    @Override
    public void onClick(View v) {
        // A null intent does nothing, and a failure to start is reported instead of closing the
        // screen.
        Intent intent = HomeLayoutHelper.buildLaunchIntent((String) v.getTag(), getPackageManager(), this);
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                CrashReporter.reportAndLog(e);
            }
        }
    }
}
