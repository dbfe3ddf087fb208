/*
 * Confirms applying a theme whose package name and record id arrive as intent extras. onCreate
 * wires the yes and no buttons, then queries the "themes" record in the background and, if it has
 * a LogoPic file, loads it into the logo view with Picasso. onClick applies the theme only on yes,
 * sets MainActivity.needsRecreate, shows a toast and may open the theme store on its mine tab.
 * Either button closes the dialog.
 */
package com.ixtelix.ui.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.ThemeStoreActivity;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class ApplyDialog extends AppCompatActivity implements View.OnClickListener {

    private ImageView logoView;
    private String packageName;
    private String themeObjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "ApplyDialog");
        // objectId only selects the Parse record for the logo, while packageName is what onClick
        // hands to ThemeManager.
        themeObjectId = getIntent().getStringExtra("objectId");
        packageName = getIntent().getStringExtra("packageName");
        setContentView(R.layout.dialog_apply);
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        logoView = findViewById(R.id.image_view_logo);

        ParseQuery<ParseObject> parseQuery = new ParseQuery("themes");
        parseQuery.whereEqualTo("objectId", themeObjectId);
        // If fromLocalDatastore throws IllegalStateException, the error is reported and the query
        // still runs without that setting.
        try {
            parseQuery.fromLocalDatastore();
        } catch (IllegalStateException e) {
            CrashReporter.reportAndLog(e);
        }
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> themes, ParseException e) {
                // Only the first match is used. An error or an empty result leaves the layout's
                // default logo in place.
                if (e == null && themes.size() > 0) {
                    ParseFile file = (ParseFile) themes.get(0).get("LogoPic");
                    if (file != null) {
                        Picasso.with(ApplyDialog.this).load(file.getUrl()).into(logoView);
                    }
                }
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            ThemeManager.applyTheme(AppContext.getInstance().getContext(), packageName);
            MainActivity.needsRecreate = true;
            LauncherUtils.showToast(ApplyDialog.this, R.string.theme_applied);
            // The default is true, so the store opens whenever the extra is absent. Only callers
            // that pass false skip it.
            if (getIntent().getBooleanExtra("mineTab", true)) {
                Intent intent = new Intent(this, ThemeStoreActivity.class);
                intent.putExtra("extraMineTab", true);
                startActivity(intent);
            }
        }
        // Runs after either button, so "no" just closes without applying anything.
        finish();
    }
}
