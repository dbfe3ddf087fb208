/*
 * Shows a confirmation dialog whose message, positive-button label and icon come from optional
 * intent extras. It reports RESULT_OK or RESULT_CANCELED to the caller. One shared listener
 * handles the buttons, and the positive choice also sets the static MainActivity.themeConfirmed
 * flag. The icon's Picasso cache entry is invalidated on the cancel paths and on back press.
 */
package com.ixtelix.ui.activities.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.ui.activities.MainActivity;
import com.crashlytics.android.Crashlytics;

public class ThemeDialogActivity extends AppCompatActivity {

	private Button positiveButton;
	private TextView messageText;
	private ImageView iconView;
	private String iconUri;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// An empty Intent is returned as result data in both cases.
			final Intent data = new Intent();
			
			switch (view.getId()) {
				case R.id.button_positive:
					MainActivity.themeConfirmed = true;
					setResult(RESULT_OK, data);
					break;
					
				case R.id.icon_x:
				case R.id.button_negative:
					setResult(RESULT_CANCELED, data);
					if (iconUri != null) {
						Picasso.with(ThemeDialogActivity.this).invalidate(Uri.parse(iconUri));
					}
					break;
			}
			// Runs for every click, including ids not matched by the switch, so any bound view
			// closes the dialog.
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.setString("Activity", "ThemeDialogActivity");
		
		setContentView(R.layout.activity_theme_dialog);

		bindViews();
		loadExtras();
	}

	private void bindViews() {
		positiveButton = findViewById(R.id.button_positive);
		messageText = findViewById(R.id.text);
		iconView = findViewById(R.id.icon);
		
		// Only the positive button and icon_x get the shared listener here.
		positiveButton.setOnClickListener(clickListener);
		findViewById(R.id.icon_x).setOnClickListener(clickListener);
	}
	
	private void loadExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		String text = extras.getString("text");
		String positive = extras.getString("positiveText");
		iconUri = extras.getString("iconUri");
		
		// Extras that are missing leave the layout's default text and image in place.
		if (text != null) {
			messageText.setText(text);
		}
		if (positive != null) {
			positiveButton.setText(positive);
		}
		if (iconUri != null) {
			Picasso.with(this).load(Uri.parse(iconUri)).into(iconView);
		}
	}
	
	@Override
	public void onBackPressed() {
		// An IllegalStateException from the back press is reported and swallowed, so the icon
		// invalidation below still runs.
		try {
			super.onBackPressed();
		} catch(IllegalStateException e) {
			CrashReporter.reportAndLog(e);
		}
		if (iconUri != null) {
			Picasso.with(this).invalidate(Uri.parse(iconUri));
		}
	}
	
}
