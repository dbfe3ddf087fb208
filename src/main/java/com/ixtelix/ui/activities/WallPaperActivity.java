/*
 * Previews a wallpaper and applies it to the device when the button is tapped. Without a
 * "parseObject" extra, the bundled main_bg2 image is shown and used. With one, the thumbnail comes
 * from the ImageStore cache or, failing that, from a background query on the Wallpapers class,
 * loaded by Picasso. Applying a server wallpaper looks the object up in the local datastore,
 * downloads its full-size file, decodes it and hands the bitmap to SetWallpaperTask, which scales
 * it off the main thread and sets it on the main thread. Success sets RESULT_OK; the failure paths
 * set RESULT_CANCELED and close the screen.
 */
package com.ixtelix.ui.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.datamanager.ads.ImageStore;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.BitmapUtils;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WallPaperActivity extends Activity implements View.OnClickListener {

	private ImageView wallpaperImage;
	private TextView setWallpaperButton;
	private String parseObjectId;
	private View progressBar;
	/**
	 * True only when the screen was opened with a wallpaper object id; it chooses between the
	 * server path and the bundled path.
	 */
	private boolean isParseWallpaper;
	private View fadeView;
	/**
	 * Guards the button: it is set on the first tap and cleared in onResume, so a later tap in the
	 * same visit just closes the screen.
	 */
	private boolean isSettingWallpaper;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    Crashlytics.setString("Activity", "WallPaperActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallpaper);

		// Set as soon as the screen opens, whether or not a wallpaper is applied: the home screen
		// is rebuilt on its next restart.
		MainActivity.needsRecreate = true;

        fadeView = findViewById(R.id.fade_wall);
		progressBar = findViewById(R.id.progress_bar);
        setWallpaperButton = findViewById(R.id.set_wallPaper);
	    wallpaperImage = findViewById(R.id.bel_wallPaper_card);
        setWallpaperButton.setOnClickListener(this);
        parseObjectId = getIntent().getStringExtra("parseObject");
        if(parseObjectId==null){
            wallpaperImage.setImageResource(R.drawable.main_bg2);
	        return;
        }
	    isParseWallpaper=true;
        // Cached thumbnails are stored under the object id plus the thumbnail key, inside the
        // Parse directory. A null bitmap means there was no cache hit.
        Bitmap bitmap = new ImageStore(this).setFileName(parseObjectId + ParseDataLoader.getThumbnailKey()).setDirectoryName(ParseDataLoader.parseDirectory).loadBitmap();
        if(bitmap!=null){
	        wallpaperImage.setImageBitmap(bitmap);
        }
        else{
	        // Falls back to a server query in the background. No match, a failed query, or a
	        // failed image load, ends the screen with RESULT_CANCELED.
	        ParseQuery.getQuery("Wallpapers").whereEqualTo("objectId", parseObjectId).findInBackground(new FindCallback<ParseObject>() {
		        @Override
		        public void done(List<ParseObject> parseObjects, ParseException e) {
			        // The user may have closed the screen while the query ran.
			        if (isFinishing()) {
				        return;
			        }
			        if (e != null) {
				        showFailureAndFinish();
				        e.printStackTrace();
			        }
			        else if(parseObjects.size()>0){
				        // Only the first match is used. Its thumbnail file URL is loaded into the
				        // preview, and a load error ends the screen.
				        Picasso.with(WallPaperActivity.this).load(parseObjects.get(0).getParseFile(ParseDataLoader.getThumbnailKey()).getUrl()).into(wallpaperImage,
						        new Callback() {
									@Override
									public void onSuccess() {

									}

									@Override
									public void onError() {
										showFailureAndFinish();
									}
								});
			        }
			        else showFailureAndFinish();
		        }
	        });
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		isSettingWallpaper = false;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void setBellWallPaper(View view) {
        // A second tap, for example after the button already reads success, closes the screen
        // instead of applying again.
        if (this.isSettingWallpaper) {
            finish();
        } else {
            this.isSettingWallpaper = true;
            try {
                if (this.isParseWallpaper) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    ParseQuery<ParseObject> query = new ParseQuery<>("Wallpapers");
                    try {
                        // If switching the query to the local datastore throws, the error is
                        // reported and the query runs as built, without that source.
                        query.fromLocalDatastore();
                    } catch (IllegalStateException e) {
                        CrashReporter.reportAndLog(e);
                    }
                    try {
                        // find() blocks until results arrive. No match ends the screen with
                        // RESULT_CANCELED.
                        List<ParseObject> parseObjects = query.whereEqualTo("objectId", parseObjectId).find();
                        if (parseObjects.size() > 0) {
                            ParseObject parseObject = parseObjects.get(0);
                            if (parseObject != null) {
                                applyParseWallpaper(parseObject, wallpaperImage);
                            }
                        } else {
                            showFailureAndFinish();
                        }
                    } catch (ParseException e) {
                        CrashReporter.reportAndLog(e);
                        showFailureAndFinish();
                    } catch (OutOfMemoryError e) {
                        // Running out of memory here is only reported; the screen stays open.
                        CrashReporter.reportError(e);
                    }
                } else {
                    // Bundled path: decodes the same drawable the preview shows, and a null decode
                    // counts as failure.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_bg2);
                    if (bitmap != null) {
                        new SetWallpaperTask().execute(bitmap);
                    }else{
						showFailureAndFinish();
					}
                }
            } catch (RuntimeException e) {
                // Any runtime error on either path is reported, and the screen is left as it is.
                CrashReporter.reportAndLog(e);
            }
        }
    }

    private void applyParseWallpaper(ParseObject parseObject, final ImageView imageView) {
        // The full-size file, not the thumbnail, becomes the wallpaper. A missing file ends the
        // screen.
        ParseFile parseFile = (ParseFile) parseObject.get(ParseDataLoader.getFullSizeKey());
        if (parseFile != null) {
            parseFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if (e == null) {
                        // Decoding runs through BitmapDecodeTask, whose callback starts
                        // SetWallpaperTask with the decoded bitmap, so applying waits for both the
                        // download and the decode.
                        new BitmapUtils.BitmapDecodeTask(imageView, new BitmapUtils.BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                new SetWallpaperTask().execute(bitmap);
                            }
                        }).execute(bytes);
                    } else {
                        showFailureAndFinish();
                    }
                }
            });
        } else {
            showFailureAndFinish();
        }
    }

    @Override
    public void onClick(View v) {
        setBellWallPaper(v);
    }

	private class SetWallpaperTask extends AsyncTask<Bitmap, Void, Bitmap> {

		/**
		 * Assigned in prepareBitmap only when the input bitmap is non-null, which is also the only
		 * case in which applyWallpaper uses it.
		 */
		private WallpaperManager wallpaperManager;
		private String objectId;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
            fadeView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(Bitmap... bmp) {
			// Runs on a background thread; the scaled result, or null, goes to onPostExecute on
			// the main thread.
			return prepareBitmap(bmp);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			applyWallpaper(bitmap);
		}

		protected Bitmap prepareBitmap(Bitmap... bmp) {
			Bitmap bitmap = bmp[0];
			if (bitmap == null) {
				return null;
			}
			wallpaperManager = WallpaperManager.getInstance(WallPaperActivity.this);
			if(isParseWallpaper){
				// Reads the same extra as parseObjectId, so a server wallpaper's id is recorded
				// whenever one was passed.
				objectId = getIntent().getStringExtra("parseObject");
				if(objectId!=null){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
					// Records applied server wallpapers in the default preferences under
					// UserDownloadedWallpaper. For example, a stored set {a} plus id b becomes {a,
					// b}, while an id already present causes no write.
					Set<String> userWallpapers = prefs.getStringSet("UserDownloadedWallpaper", null);
					if (userWallpapers ==null) {
						userWallpapers = new HashSet<>();
					} else {
						// A copy: the set preferences return must not be changed in place, or
						// the put below sees no change and the new id is never written.
						userWallpapers = new HashSet<>(userWallpapers);
					}
					if(!userWallpapers.contains(objectId)){
						userWallpapers.add(objectId);
						prefs.edit().putStringSet("UserDownloadedWallpaper", userWallpapers).apply();
					}
				}
			}
            try {
                // Scales to content width by screen height, with filtering on. Running out of
                // memory turns the result into null, which applyWallpaper treats as failure.
                bitmap = Bitmap.createScaledBitmap(bitmap, AppGridLayout.getContentWidth(), AppGridLayout.getScreenHeight(), true);
            } catch (OutOfMemoryError e) {
                CrashReporter.reportError(e);
                bitmap = null;
            }
            return bitmap;
		}

		protected void applyWallpaper(Bitmap bitmap) {
			if (bitmap != null) {
				try {
                    fadeView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					wallpaperManager.setBitmap(bitmap);
					setWallpaperButton.setText(getString(R.string.wallpaper_success));
					// Index 2 is the right-hand compound drawable. Its level and the background's
					// level are both set to 1 together with the success text.
					LevelListDrawable lld = (LevelListDrawable) setWallpaperButton.getCompoundDrawables()[2];
					if (lld != null) {
						lld.setLevel(1);
					}
					LevelListDrawable lld2 = (LevelListDrawable) setWallpaperButton.getBackground();
					if (lld2 != null) {
						lld2.setLevel(1);
					}
					setResult(Activity.RESULT_OK);
					// The cached blurred copy of the old wallpaper is stale now.
					new ImageStore(getApplicationContext()).setFileName("blurred_bitmap").setDirectoryName("blurred").deleteFile();
				} catch (IOException e) {
					// If setting the wallpaper throws, the error is printed and no result is set;
					// the progress views are already hidden by then.
					e.printStackTrace();
				}
			} else {
				// A null from prepareBitmap covers both a missing input and a failed scale.
				LauncherUtils.showToast(getApplicationContext(), R.string.wallpaper_failed_toast);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Shared failure exit: cancels the result, shows the failure toast and finishes the activity.
	 */
	private void showFailureAndFinish(){
		setResult(Activity.RESULT_CANCELED);
		LauncherUtils.showToast(getApplicationContext(), R.string.wallpaper_failed_toast);
		finish();
	}
}
