/*
 * Shows an app's name and icon beside a folder's name, a 3x3 preview grid of up to nine of the
 * folder's icons, and two arrows that animate in an endless loop. onCreate fills the views from
 * intent extras, starts both arrow loops and binds two buttons: one opens MainActivity with the
 * folder name, the other closes the screen. The URI fields filled in populateFromIntent are read
 * again in onStop, which cancels the arrow animations and invalidates Picasso's cached image for
 * each stored URI.
 */
package com.ixtelix.ui.activities.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.activities.MainActivity;
import com.crashlytics.android.Crashlytics;

public class SmartSortingActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView leftArrow;
	private ImageView rightArrow;
	private String appIconUri;
	private String folderName;
	private String[] appIconUris;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.setString("Activity", "SmartSortingActivity");

		setContentView(R.layout.activity_smart_sorting);

		// Must follow setContentView, because it looks its views up by id in the inflated layout.
		populateFromIntent();

		leftArrow = (ImageView) findViewById(R.id.arrow1);
		rightArrow = (ImageView) findViewById(R.id.arrow2);

		animateArrow(leftArrow);
		animateArrow(rightArrow);

		bindClickListeners();

	}

	private void populateFromIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras nothing is shown or stored, so the URI fields stay null and onStop skips
		// invalidation.
		if (extras == null) {
			return;
		}
		TextView newAppName = (TextView) findViewById(R.id.newAppName);
		newAppName.setText(extras.getString("app_name"));
		this.appIconUri = extras.getString("app_icon");
		Picasso.with(this).load(Uri.parse(appIconUri)).into((ImageView) findViewById(R.id.newAppIcon));

		this.folderName = extras.getString("folder_name");

		TextView folderLabel = (TextView) findViewById(R.id.folderName);

		folderLabel.setText(this.folderName);

		this.appIconUris = extras.getStringArray("apps_icons");

		// Without an icon array the method returns before the placeholder loop, so the grid stays
		// empty instead of holding nine blank cells.
		if (this.appIconUris == null) {
			return;
		}

		GridLayout gridLayout = (GridLayout) findViewById(R.id.grid_in_cell);


		for (String item : this.appIconUris) {
			ImageView view = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.cell_inside_folder, gridLayout, false);
			gridLayout.addView(view);
			// Each cell is a quarter of the grid item width, e.g. width 200 gives 50 px. A result
			// under 10 (width 36 gives 9) falls back to 40 px.
			int dimen = AppGridLayout.getItemWidth() / 4;
			if (dimen < 10) {
				Logger.error("dimen shouldn't be negative but from some reason it happens sometimes");
				dimen = 40;
			}
			// Null or very short entries still get a blank cell, so they count toward the nine.
			if (item != null && item.length() >= 5) {
				Picasso.with(this).load(Uri.parse(item)).centerCrop().resize(dimen, dimen).into(view);
			}

			// The count covers every child of the grid, so with 12 URIs only the first nine become
			// cells. Returning here also skips the padding loop, because the grid is already full.
			if (gridLayout.getChildCount() == 9) {
				return;
			}
		}
		
		// Fill the 3x3 preview grid with empty cells
		while (gridLayout.getChildCount() < 9) {
			ImageView view = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.cell_inside_folder, gridLayout, false);
			gridLayout.addView(view);
		}

	}

	/**
	 * Plays sorting_arrows once. Each time it ends, a fresh copy with a 100 ms start offset and
	 * the same listener is started, so the arrow loops with a short pause until stopArrowAnimation
	 * clears it.
	 */
	private void animateArrow(final View view) {

		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sorting_arrows);
		view.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation1) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sorting_arrows);
				animation.setStartOffset(100);
				// Here this is the anonymous listener, so every new copy keeps the chain going.
				animation.setAnimationListener(this);

				view.startAnimation(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private void bindClickListeners() {
		findViewById(R.id.btn_open_folder).setOnClickListener(this);
		findViewById(R.id.choice_helper_x).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_open_folder:
			Logger.debug("onClick btn_open_folder, folderName: " + this.folderName);
			Intent intent = new Intent(SmartSortingActivity.this, MainActivity.class);
			// folderName is null when the intent had no extras.
			intent.putExtra("extra_folder_name", this.folderName);
			startActivity(intent);
			break;
		case R.id.choice_helper_x:
			finish();
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here ends the self-restarting loops from animateArrow while the screen is not
		// visible.
		stopArrowAnimation(leftArrow);
		stopArrowAnimation(rightArrow);
		if (this.appIconUri != null) {
			Picasso.with(this).invalidate(Uri.parse(this.appIconUri));
		}
		if (this.appIconUris != null) {
			for (String item : appIconUris) {
				if (item != null) {
					Picasso.with(this).invalidate(Uri.parse(item));
				}
			}
		}
	}

	/**
	 * Cancels first and then clears, so the view drops its animation. Null views, from an onStop
	 * before the lookups in onCreate, are ignored.
	 */
	private void stopArrowAnimation(View view) {
		if (view != null) {
			Animation animation = view.getAnimation();
			if (animation != null) {
				animation.cancel();
			}
			view.clearAnimation();
		}
	}

}
