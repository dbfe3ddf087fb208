/*
 * Loads one theme row from Parse by objectId, fills in the label and preview, and decides whether
 * the button means get or apply. The query callback sets theme and installed, which getTheme reads
 * later. The button is enabled only after both are set. A failed or empty query shows a toast and
 * closes the screen.
 */
package com.ixtelix.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.model.ThemeItem;
import com.ixtelix.ui.activities.dialogs.ApplyDialog;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Opened from a "theme" push with the theme's objectId in "extraId". Shows the theme; the button
 * opens its store page, or the apply dialog when the theme is installed.
 */
public class ThemeLandingActivity extends AppCompatActivity {

    private ThemeItem theme;
    private boolean installed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "ThemeLandingActivity");
        setContentView(R.layout.activity_theme_landing);

        final ImageView preview = findViewById(R.id.icon_theme);
        final TextView label = findViewById(R.id.theme_label);
        final Button getButton = findViewById(R.id.btn_get);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("themes");
        // At most one row can match, since objectId is the Parse row key.
        query.whereEqualTo("objectId", getIntent().getStringExtra("extraId"));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> themes, ParseException e) {
                // themes is checked only when e is null. Either an error or zero rows ends the
                // screen.
                if (e != null || themes.isEmpty()) {
                    LauncherUtils.showToast(ThemeLandingActivity.this, R.string.server_is_not_available);
                    finish();
                    return;
                }
                theme = new ThemeItem(themes.get(0));
                label.setText(themes.get(0).getString("label"));
                // The preview key comes from ParseDataLoader. A row without that file leaves the
                // image view as laid out.
                ParseFile file = themes.get(0).getParseFile(ParseDataLoader.getPreviewPicKey());
                if (file != null) {
                    Picasso.with(ThemeLandingActivity.this).load(file.getUrl()).into(preview);
                }
                // the applied theme is installed, though ThemeManager's lists leave it out
                installed = ThemeManager.getInstalledThemePackages().contains(theme.packageName)
                        || theme.packageName.equals(ThemeManager.getCurrentTheme());
                // The current theme counts as installed, so its button reads apply, and getTheme
                // then only shows the already-default toast.
                getButton.setText(installed ? R.string.apply_theme : R.string.get_theme);
                getButton.setEnabled(true);
            }
        });
    }

    // Same choice as a store row of ThemeStoreAdapter.
    public void getTheme(View view) {
        Intent intent;
        if (!installed) {
            // storeUrl, from the row's link key, wins. Without it, the Play Store page of the
            // package is opened.
            String url = theme.storeUrl != null ? theme.storeUrl
                    : "https://play.google.com/store/apps/details?id=" + theme.packageName;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (theme.packageName.equals(ThemeManager.getCurrentTheme())) {
            LauncherUtils.showToast(this, R.string.this_already_default);
            return;
        } else {
            // ApplyDialog gets the row id and package, with mineTab false as for a store row.
            intent = new Intent(this, ApplyDialog.class);
            intent.putExtra("objectId", theme.objectId);
            intent.putExtra("packageName", theme.packageName);
            intent.putExtra("mineTab", false);
        }
        // When nothing can open the URL, the error is only logged.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
