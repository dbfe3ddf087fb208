/*
 * Connects to a Parse server with a local datastore, then pulls themes, wallpapers, banners,
 * trends, offers, main-page and Google Play rows, pinning each result so later lookups can query
 * the datastore offline. In loadAll the other-themes, themes and wallpapers queries block the
 * calling thread, while the rest run in background callbacks. The first few themes and wallpapers
 * get their images decoded and written to disk under keys that begin with a screen-density prefix.
 * Main-page and Google Play rows become AdItem lists handed to the caller's AdLoadCallback,
 * leaving out apps that already have a launch intent. initialize sets that prefix, so it must run
 * before load or any key getter.
 */
package com.ixtelix.helpers.datamanager.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.AdManager.AdLoadCallback;
import com.ixtelix.helpers.datamanager.AdManager.AdNetwork;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Parse.com data model.
 * Loaded objects are pinned to the local datastore.
 */
public class ParseDataLoader {

	/**
	 * Directory name shared by the cache lookup and the cache write in cacheImage, so both reach
	 * the same files.
	 */
	public static String parseDirectory = "PARSE_DIRECTORY";
	/**
	 * Links from the "More" rows; null until that query's callback has run, then replaced as a
	 * whole on each run.
	 */
	private static ArrayList<String> trendLinks;
	/**
	 * Density prefix set by initialize; every image key getter prepends it, so it is null until
	 * initialize has run.
	 */
	private static String bitmapPrefix;
	/**
	 * Last non-empty offers result; an error or an empty result leaves the previous list in place.
	 */
	private static List<ParseObject> offersList;


	/**
	 * The prefix is set before the Parse setup, so image keys still work if the setup throws; an
	 * IllegalStateException there is only printed.
	 */
	public static void initialize(final Context context) {
		bitmapPrefix = getDensityPrefix(context);
		try {
			Parse.initialize(new Parse.Configuration.Builder(context)
					.applicationId("YOUR_PARSE_APP_ID")
					.enableLocalDataStore()
					.clientKey("YOUR_PARSE_CLIENT_KEY")
					.server(ServerConfig.parseServer)
					.build()
			);

			// The installation record gets the sender id and is saved asynchronously, without
			// waiting for the result.
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
			installation.saveInBackground();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads themes, wallpapers and miscellaneous data from the Parse's data model.
	 * Data retrieved from Parse is cached in the local datastore and images are cached on the file system.
	 */
	public static void load(final AdLoadCallback callback, Context context) {
		loadAll(callback, context);
	}

	/**
	 * Both find() calls and fetchOtherThemes wait for the server on the calling thread; the
	 * findInBackground calls return at once and deliver later.
	 */
	private static void loadAll(final AdLoadCallback callback, final Context context) {
		// With limitLoads set, at most 100 Google Play rows and 25 wallpapers are requested;
		// otherwise up to 1000 of each.
		int googlePlayThemesLimit = MyApplication.limitLoads ? 100 : 1000;
		int nbWallItemsToLoad = MyApplication.limitLoads ? 25 : 1000;

		// Returns at once; fetchOtherThemes on the next line blocks until its query answers.
		ParseDataLoader.fetchOffers();

		ParseDataLoader.fetchOtherThemes();


		ParseQuery<ParseObject> themesQuery = ParseQuery.getQuery("themes");
		themesQuery.addAscendingOrder("updatedAt");
		ParseQuery<ParseObject> wallpapersQuery = new ParseQuery<>("Wallpapers");
		// Oldest updatedAt first, so with a limit of 25 the 25 least recently updated wallpapers
		// are the ones loaded.
		wallpapersQuery.addAscendingOrder("updatedAt").setLimit(nbWallItemsToLoad);
		ParseQuery<ParseObject> bannerQuery = new ParseQuery<>("Banners");
		ParseQuery<ParseObject> mainPageThemesQuery = new ParseQuery<>("MainPage");
		ParseQuery<ParseObject> googlePlayThemesQuery = new ParseQuery<>("GooglePlay").setLimit(googlePlayThemesLimit);
		ParseQuery<ParseObject> miscellaneousQuery = new ParseQuery<>("More");
		ParseQuery<ParseObject> trendsQuery = new ParseQuery<>("Trends");

		// These catches cover only the calls made here; exceptions thrown inside the background
		// callbacks are not caught here.
		try {
			/** TRENDS */
			trendsQuery.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> parseObjects, ParseException e) {
					if (parseObjects != null)
						ParseObject.pinAllInBackground(parseObjects);
				}
			});

			/** BANNERS */
			bannerQuery.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> bannerObjects, ParseException e) {
					if (bannerObjects != null)
						ParseObject.pinAllInBackground(bannerObjects);
				}
			});

			try {
				/** THEMES */
				List<ParseObject> themeQueryObjects = themesQuery.find();
				if (themeQueryObjects != null) {
					ParseObject.pinAllInBackground(themeQueryObjects);
					// For each of the first five themes this caches three images: the two
					// density-prefixed preview keys and the logo.
					cacheImages(context, themeQueryObjects, getPreviewPicMineKey(), getPreviewPicKey(), "LogoPic");
					// Runs after the themes are fetched, because the home-screen "new" flag is
					// computed from this same list.
					applyThemeFlags(themeQueryObjects);
				}

				/** WALLPAPERS */
				List<ParseObject> wallpaperObjects = wallpapersQuery.find();
				if (wallpaperObjects != null) {
					ParseObject.pinAllInBackground(wallpaperObjects);
					cacheImages(context, wallpaperObjects, getThumbnailKey());
				}
			} catch (ParseException e) {
				// A failed themes or wallpapers query still lets the queries below run.
				e.printStackTrace();
			}

			/** MISCELLANEOUS */
			miscellaneousQuery.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> list, ParseException e) {
					if (list != null) {
						ParseObject.pinAllInBackground(list);
						saveTrendLinks(list);
					}
				}
			});

			/** THEMES PROMOTION */
			mainPageThemesQuery.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> list, ParseException e) {
					if (list != null) {
						// Items are built and delivered from the fresh server list before it is
						// pinned, so delivery does not wait on the datastore.
						deliverParseThemes(list, callback, context);
						ParseObject.pinAllInBackground(list);
					}
				}
			});

			/** GOOGLE PLAY THEMES */
			googlePlayThemesQuery.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> list, ParseException e) {
					if (list != null) {
						deliverGooglePlayThemes(list, callback, context);
						ParseObject.pinAllInBackground(list);
					}
				}
			});
		} catch (NullPointerException | IllegalStateException | OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Worked example: 8 themes with 3 keys give 5 × 3 = 15 cacheImage calls; the sixth object ends
	 * the loop before its keys run.
	 */
	private static void cacheImages(Context context, List<ParseObject> objects, String... keys) {
		int nbObj = 0;
		for (ParseObject o : objects) {
			++nbObj;
			// only the first five objects get their images cached
			if (nbObj == 6)
				break;

			for (String key : keys)
				cacheImage(context, o, key);
		}
	}


	/**
	 * Linear scan returning the first offer whose "OffersClient" matches; null before fetchOffers
	 * has stored a list, or when nothing matches.
	 */
	public synchronized static ParseObject getOffer(String offersClient) {
		if (offersList != null)
			for (ParseObject offer : offersList)
				if (offer.getString("OffersClient").equals(offersClient))
					return offer;

		return null;
	}

	private synchronized static void fetchOffers() {
		ParseQuery<ParseObject> query = new ParseQuery<>("OffersManager");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				// A list is stored and pinned only when there is no error and at least one row
				// came back.
				if (e == null && list.size() > 0) {
					offersList = list;
					ParseObject.pinAllInBackground(list);
				}
			}
		});
	}

	/**
	 * Returns the trends stored in the local datastore.
	 */
	public static List<ParseObject> getTrends() {
		// Reads only pinned rows, so it returns what loadAll last pinned; null after a query error
		// or an OutOfMemoryError.
		ParseQuery<ParseObject> trendsQuery = new ParseQuery<>("Trends");
		try {
			trendsQuery.fromLocalDatastore();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		try {
			return trendsQuery.find();
		} catch (ParseException e) {
			CrashReporter.reportAndLog(e);
		} catch (OutOfMemoryError err) {
			CrashReporter.reportError(err);
		}
		return null;
	}

	/**
	 * Keeps the links of the given objects in memory for the rest of the session.
	 */
	private static void saveTrendLinks(List<ParseObject> objects) {
		// A fresh list is made on each call, so a list obtained earlier from getTrendLinks keeps
		// its old contents.
		trendLinks = new ArrayList<>();
		for (ParseObject object : objects) {
			trendLinks.add(object.getString("Link"));
		}
	}

	/**
	 * Builds the ad items of the main page objects whose apps are not installed and hands them to the callback.
	 */
	private static void deliverParseThemes(List<ParseObject> objects, AdLoadCallback callback, Context context) {
		ArrayList<AdItem> items = new ArrayList<>();

		PackageManager packageManager = context.getPackageManager();
		for (ParseObject object : objects) {
			String link = object.getString("Link");
			// The package name is the text between the first and second "id="; rows whose link
			// has none are skipped.
			String[] linkParts = link != null ? link.split("id=") : new String[0];
			if (linkParts.length < 2) {
				continue;
			}
			String packageName = linkParts[1];
			if (!AppHelpers.hasLaunchIntent(packageManager, packageName)) {
				String categoryNames = object.getString("Category");
				// Example: "Tools;Games" gives [TOOLS, GAMES]; names toCategory does not know
				// become GENERAL.
				String[] categoriesUnformated = categoryNames.split(";");
				ArrayList<AdCategory> categories = new ArrayList<>();
				for (String category : categoriesUnformated) {
					categories.add(toCategory(category));
				}
				String label = object.getString("Title");
				double rating = object.getDouble("Rating");
				String thumbnailUrl = object.getString("ThumbnailUrl");

				items.add(new AdItem(packageName, link, label, categories, thumbnailUrl, (float) rating));
			}
		}
		// The callback fires even when every row was skipped, passing an empty list.
		callback.onAdsLoaded(items, AdNetwork.PARSE, null);
	}

	/**
	 * Builds the ad items of the Google Play objects whose apps are not installed, skipping duplicate packages,
	 * and hands them to the callback.
	 */
	private static void deliverGooglePlayThemes(List<ParseObject> objects, AdLoadCallback callback, Context context) {
		ArrayList<AdItem> gpItems = new ArrayList<>();

		PackageManager packageManager = context.getPackageManager();
		for (ParseObject object : objects) {
			AdCategory category = toCategory(object.getString("Category"));
			String thumbnailUrl = object.getString("ThumbnailUrl");
			String title = object.getString("Title");
			String link = object.getString("Link");

			// Rows missing a link, thumbnail or title are dropped entirely.
			if (link != null && thumbnailUrl != null && category != null && title != null) {
				String packageName = link.split("id=")[1];
				// Check if theme is not already installed on the current device. If it's not then adding it to the items list.
				if (!AppHelpers.hasLaunchIntent(packageManager, packageName)) {
					// Check if our item is already in the list before adding it.
					boolean alreadyInList = false;
					// Linear search over the items built so far, so only the first row for each
					// package is kept.
					for (int i = 0; i < gpItems.size(); ++i) {
						if (gpItems.get(i).getPackageName().equals(packageName)) {
							alreadyInList = true;
							break;
						}
					}
					// If not in the list, then add it.
					if (!alreadyInList) {
						// Rating is read here as text and parsed with Float.valueOf, while
						// deliverParseThemes reads it as a number.
						String rating = object.getString("Rating");
						gpItems.add(new AdItem(packageName, link, title, category, thumbnailUrl, Float.valueOf(rating)));
					}
				}
			}
		}
		// The GOOGLE_PLAY network tag separates this list from the PARSE list sent by
		// deliverParseThemes.
		callback.onAdsLoaded(gpItems, AdNetwork.GOOGLE_PLAY, null);
	}

	public interface LoadListener {
		public void onLoaded(List<ParseObject> objects);
	}

	public static void loadBanners(final LoadListener listener) {
		// Weak reference, so a pending query does not keep the listener alive; if it is collected
		// first, the results are dropped.
		final WeakReference<LoadListener> listenerRef = new WeakReference<>(listener);
		ParseQuery<ParseObject> query = new ParseQuery<>("Banners");
		try {
			query.fromLocalDatastore();
		} catch (IllegalStateException e) {
			CrashReporter.reportAndLog(e);
		}
		// Banners come back sorted by their "order" column, lowest first.
		query.addAscendingOrder("order");

		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// On an error the listener is never called, so callers get no signal of failure.
				if (e != null) return;

				LoadListener listener = listenerRef.get();
				if (listener != null) {
					listener.onLoaded(objects);
				}
			}
		});
	}

	/**
	 * Looks only in pinned themes and returns the label of the first row for the package; "New
	 * theme" when there is none or the query fails.
	 */
	public static String getThemeLabel(String package_name) {
		ParseQuery<ParseObject> themesQuery = new ParseQuery<>("themes");
		try {
			themesQuery.fromLocalDatastore();
		} catch (IllegalStateException e) {
			CrashReporter.reportAndLog(e);
		}
		themesQuery.whereEqualTo("package_name", package_name);


		try {
			List<ParseObject> objects = themesQuery.find();

			if (objects.size() > 0) {
				ParseObject object = objects.get(0);
				return object.getString("label");
			}
		} catch (ParseException e) {
			CrashReporter.reportAndLog(e);
		}
		return "New theme";
	}

	/**
	 * True as soon as one theme is both fresh and flagged hot or new; an empty list gives false.
	 */
	private static boolean hasRecentTheme(List<ParseObject> objects) {
		for (ParseObject theme : objects) {
			// Fresh here means created under 168 hours (7 × 24) ago and updated under 24 hours
			// ago.
			if (isFresh(theme, 7 * 24, 24) && isHotOrNew(theme)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both ages must be strictly below their limits; for example, created 100 h ago and updated 30
	 * h ago is not fresh.
	 */
	private static boolean isFresh(ParseObject object, int nbHoursToBeNew, int nbHoursToBeUpdated) {
		int createdHoursAge = hoursSinceCreated(object);
		int updatedHoursAge = hoursSinceUpdated(object);

		return createdHoursAge < nbHoursToBeNew && updatedHoursAge < nbHoursToBeUpdated;
	}

	private static boolean isHotOrNew(ParseObject object) {
		return object.getBoolean("category_hot") || object.getBoolean("category_new");
	}

	private static int hoursSinceCreated(ParseObject object) {
		// If createdAt is null, 100 hours is used, which still passes the 168-hour creation test.
		int nbHours = 100;
		try {
			Date createdAt = object.getCreatedAt();
			Date currentDate = new Date();
			long difference = currentDate.getTime() - createdAt.getTime();
			// Milliseconds become hours by float division, then truncation; 9,000,000 ms gives
			// 2.5, stored as 2.
			nbHours = (int) (difference / 1000.f / 60.f / 60.f);
		} catch (NullPointerException ignored) {
		}
		return nbHours;
	}

	private static int hoursSinceUpdated(ParseObject object) {
		Date updatedAt = object.getUpdatedAt();
		Date currentDate = new Date();
		long difference = currentDate.getTime() - updatedAt.getTime();

		return (int) (difference / 1000.f / 60.f / 60.f);
	}

	/**
	 * The blocking result goes straight to ThemeManager's shared callback with a null exception;
	 * on a ParseException that callback is not called at all.
	 */
	private static void fetchOtherThemes() {
		ParseQuery<ParseObject> themesQuery = new ParseQuery<>("themes");
		try {
			themesQuery.addDescendingOrder("updatedAt").whereNotEqualTo("package_name", MyApplication.getCurrentThemePackage());
		} catch (IllegalStateException e) {
			CrashReporter.reportAndLog(e);
		}

		try {
			ThemeManager.themeQueryCallback.done(themesQuery.find(), null);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same query as fetchOtherThemes, but run in the background, so the shared callback receives
	 * any exception itself.
	 */
	public static void fetchThemesAsync() {
		ParseQuery<ParseObject> themesQuery = new ParseQuery<>("themes");
		try {
			themesQuery.addDescendingOrder("updatedAt").whereNotEqualTo("package_name", MyApplication.getCurrentThemePackage());
		} catch (IllegalStateException e) {
			CrashReporter.reportAndLog(e);
		}

		themesQuery.findInBackground(ThemeManager.themeQueryCallback);
	}

	/**
	 * The save runs in the background, and nothing reports back whether it succeeded.
	 */
	public static void sendFeedback(String email, String content, String feedbackType, String brand, String device_name, String sdkVersion) {
		ParseObject feedbackObject = new ParseObject("Feedback");
		feedbackObject.put("Content", content);
		feedbackObject.put("Email", email);
		feedbackObject.put("Type", feedbackType);
		feedbackObject.put("Brand", brand);
		feedbackObject.put("Model", device_name);
		feedbackObject.put("SDKVersion", sdkVersion);
		feedbackObject.saveInBackground();
	}

	/**
	 * The flag is left untouched if the themes item was clicked within the last 24 hours; with no
	 * stored click, the -1 default makes the gap huge, so the check proceeds.
	 */
	private static void applyThemeFlags(List<ParseObject> themes) {
		Context context = AppContext.getInstance().getContext();
		long lastThemeClicked = PreferenceStore.getLongPreferenceByKey(context
				.getString(R.string.key_last_theme_clicked), -1L);
		long currentTime = System.currentTimeMillis();
		// 86,400,000 ms still fits in an int.
		int TwentyFourHoursInMilli = 24 * 1000 * 60 * 60;
		long durationSinceLastClick = currentTime - lastThemeClicked;

		if (durationSinceLastClick < TwentyFourHoursInMilli) {
			return;
		}
		// The cast needs the context from AppContext to be the MyApplication instance.
		MyApplication application = (MyApplication) context;
		ArrayList<ArrayList<AppCell>> cells = application.getPages();
		if (cells == null) {
			return;
		}

		final boolean hasRecentTheme = hasRecentTheme(themes);

		AppItem appItem = HomeLayoutHelper.findItemByPackage(cells, context.getString(R.string.appThemes));
		// Assigned both ways, so an older true flag is cleared when no recent theme remains.
		if (appItem != null)
			appItem.isNew = hasRecentTheme;
	}



	// IMAGES
	private static void cacheImage(Context context, ParseObject parseObject, String imageKey) {
		// Example: objectId "abc" with key "Bitmap_HDPI_thumbnail" gives the file name
		// "abcBitmap_HDPI_thumbnail" under parseDirectory.
		String objectId = parseObject.getObjectId();
		File file = new ImageStore(context).setFileName(objectId + imageKey).setDirectoryName(parseDirectory).getFile();
		// cache not found, let's save it on fs
		if (file == null || file.length() == 0) {
			// A missing or zero-length file causes a re-download; decodeImage fetches the bytes
			// synchronously through ParseFile.getData.
			Bitmap bitmap = decodeImage(parseObject, imageKey);
			if (bitmap != null)
				new ImageStore(context).setFileName(objectId + imageKey).setDirectoryName(parseDirectory).saveBitmap(bitmap);
		}
	}

	private static Bitmap decodeImage(ParseObject object, String imageKey) {
		Bitmap bitmap = null;

		if (object.has(imageKey)) {
			ParseFile parseFile = (ParseFile) object.get(imageKey);

			if (parseFile != null) {
				try {
					byte[] data = parseFile.getData();

					// decode with inSampleSize for thumbnails
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only thumbnail keys are subsampled; previews and logos decode at full
					// resolution.
					if (imageKey.contains(getThumbnailKey())) {
						// First decode with inJustDecodeBounds=true to check dimensions
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length, options);

						// Target is half the content width by half the grid height; only the
						// bounds were read, so outWidth and outHeight are filled.
						options.inSampleSize = calculateSampleSize(options, AppGridLayout.getContentWidth() / 2, AppGridLayout.getGridHeight() / 2);
						options.inJustDecodeBounds = false; // decoding the bitmap with sampleSize
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (RuntimeException | ParseException e) {
					CrashReporter.report(e);
				} catch (OutOfMemoryError err) {
					CrashReporter.reportError(err);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Picks the largest power of two that keeps the halved image above the target. Example:
	 * 1200×800 with a 300×200 target gives halves 600×400; 400>200 and 600>300 so it becomes 2;
	 * then 200>200 fails, so it returns 2.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth)) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * default falls through to the HDPI case, so any density not listed, such as 420 dpi, gets the
	 * HDPI prefix.
	 */
	private static String getDensityPrefix(Context context) {
		String prefix;
		int density = AppHelpers.getDensityDpi(context);
		switch (density) {
			default:
			case DisplayMetrics.DENSITY_HIGH:
				prefix = "Bitmap_HDPI_";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_LOW:
				prefix = "Bitmap_MDPI_";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				prefix = "Bitmap_XHDPI_";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
			case DisplayMetrics.DENSITY_XXXHIGH:
			case DisplayMetrics.DENSITY_TV:
				prefix = "Bitmap_XXHDPI_";
				break;
		}
		return prefix;
	}

	/**
	 * null, "Featured" and unknown names all give GENERAL, so this never returns null; matching is
	 * case-sensitive.
	 */
	private static AdCategory toCategory(String category) {
		if (category == null)
			return AdCategory.GENERAL;

		switch (category) {
			case "Personalization":
				return AdCategory.PERSONALIZATION;
			case "Tools":
				return AdCategory.TOOLS;
			case "Business":
				return AdCategory.BUSINESS;
			case "Entertainment":
				return AdCategory.ENTERTAINMENT;
			case "Games":
				return AdCategory.GAMES;
			case "Media":
				return AdCategory.MEDIA;
			case "Lifestyle":
				return AdCategory.LIFESTYLE;
			case "News":
				return AdCategory.NEWS;
			case "Photography":
				return AdCategory.PHOTOGRAPHY;
			case "Social":
				return AdCategory.SOCIAL;
			case "Travel":
				return AdCategory.TRAVEL;
			case "Featured":
			default:
				return AdCategory.GENERAL;
		}
	}

	/**
	 * Returns the stored list itself, not a copy; null until the "More" query's callback has run.
	 */
	public static ArrayList<String> getTrendLinks() {
		return trendLinks;
	}


	public static String getPreviewPicKey() {
		return bitmapPrefix + "previewPic";
	}

	public static String getPreviewPicMineKey() {
		return bitmapPrefix + "previewPicMine";
	}

	public static String getFullSizeKey() {
		return bitmapPrefix + "fullSize";
	}

	public static String getThumbnailKey() {
		return bitmapPrefix + "thumbnail";
	}

	/**
	 * Column list for theme rows; only the last entry varies, picking the "mine" or regular
	 * preview key for the current density.
	 */
	public static Collection<String> getThemeKeys(boolean isMyTheme) {
		return Arrays.asList("package_name", "label", "link", "down_counter", "category_new", "category_hot", "LogoPic", isMyTheme ? getPreviewPicMineKey() : getPreviewPicKey());
	}

	/**
	 * Single-element list holding the density-prefixed thumbnail key, which cacheImage also uses
	 * for wallpapers.
	 */
	public static Collection<String> getThumbnailKeys() {
		return Collections.singletonList(getThumbnailKey());
	}

}
