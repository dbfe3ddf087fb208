/*
 * Loads native ads from the StartApp SDK and hands them to callers, mostly as lists of AdItem
 * passed to an AdLoadCallback. init starts the SDK with the Application. Each load method builds
 * its own StartAppNativeAd and NativeAdPreferences, starts a request, and reads the results under
 * a tag string. For banners and placements, that tag is built from the stored or AppsFlyer
 * referrer. On receipt, the banner and placement paths drop repeated package names, map the SDK's
 * category text to AdCategory through toCategory, and report the list together with the network
 * and placement. loadNativeAds instead narrows the request with category codes from addCategories
 * and passes the SDK events straight to the caller's listener.
 */
package com.ixtelix.helpers.datamanager.ads;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerProperties;
import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.AdManager.AdLoadCallback;
import com.ixtelix.helpers.datamanager.AdManager.AdNetwork;
import com.ixtelix.helpers.datamanager.AdManager.AdPlacement;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeAdLoader {

    /**
     * Registers the developer and app IDs with the StartApp SDK for the whole Application.
     */
    public static void init(Application application) {

        StartAppSDK.init(application, "YOUR_START_APP_DEV_ID", "YOUR_START_APP_APP_ID", false);

    }

    /**
     * Requests up to 100 ads without automatic bitmap download and reports them as
     * AdNetwork.START_APP_BANNER with a null placement. The tag given to getNativeAds is "Banner -
     * " plus the referrer, so referrer "fb" gives "Banner - fb", and no referrer gives "Banner -
     * Non Campaign".
     */
    public static void loadBannerAds(Context context, final AdLoadCallback callback) {

        final StartAppNativeAd nativeAd = new StartAppNativeAd(context);
        final NativeAdPreferences preferences = new NativeAdPreferences()
                .setAdsNumber(100)
                .setAutoBitmapDownload(false);
        preferences.setPrimaryImageSize(4);

        // A referrer stored in preferences wins. AppsFlyer's referrer is read only when none is
        // stored, and both may be null.
        String referrer = PreferenceStore.getStringPreference(R.string.key_referrer, null);

        if (referrer == null) {
            referrer = AppsFlyerProperties.getInstance().getReferrer(context);
        }

        final String label;

        if (referrer != null) {

            label = "Banner - " + referrer;
        } else {
            label = "Banner - Non Campaign";
        }

        try {

            // Results arrive through this listener, and onReceiveAd reads the loaded ads again
            // under the same label that was computed above.
            nativeAd.loadAd(preferences, new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {

                    ArrayList<AdItem> adList = new ArrayList<>();
                    final List<NativeAdDetails> ads = nativeAd.getNativeAds(label);

                    boolean isFound;
                    // An ad whose non-null package name already appears in adList is skipped, so
                    // the first occurrence wins. Ads with a null package name are never checked
                    // and are always added. The scan is linear per ad, over at most the 100
                    // requested.
                    for (final NativeAdDetails details : ads) {
                        AdCategory category;
                        String packageName = details.getPackacgeName();
                        if (packageName != null) {
                            isFound = false;
                            Iterator<AdItem> iterator = adList.iterator();
                            while (iterator.hasNext()) {
                                AdItem nt = iterator.next();
                                if (packageName.equals(nt.getPackageName())) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (isFound) {
                                continue;
                            }
                        }

                        // The category comes from the SDK's own category text, mapped by
                        // toCategory, so unknown or null text becomes GENERAL.
                        category = toCategory(details.getCategory());
                        adList.add(new StartAppAdItem(details, category));
                    }

                    // Runs once per received batch, even when every ad was a duplicate and the
                    // list is empty.
                    callback.onAdsLoaded(adList, AdNetwork.START_APP_BANNER, null);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {

                }
            });

            // The returned list is not used here; onReceiveAd fetches the ads itself when they
            // arrive.
            nativeAd.getNativeAds(label);


        } catch (NullPointerException e) {

            e.printStackTrace();
            // A NullPointerException from the SDK calls is turned into an empty banner list, so
            // the caller still gets exactly one callback from this path.
            callback.onAdsLoaded(new ArrayList<AdItem>(), AdNetwork.START_APP_BANNER, null);

        }
    }

    /**
     * Loads adSize ads under adsTag with the caller's bitmap setting and 100x100 images, filtered
     * to the codes for category. No AdItem conversion or deduplication happens here; the caller's
     * listener must read the ads itself.
     */
    public static void loadNativeAds(Context context, final AdEventListener listener, int adSize, String
            adsTag, boolean autoBitmap, AdCategory category) {

        final StartAppNativeAd nativeAd = new StartAppNativeAd(context);
        final NativeAdPreferences preferences = new NativeAdPreferences()
                .setAdsNumber(adSize)
                .setAutoBitmapDownload(autoBitmap);

        // The filter is added before loading so that the request carries it. A null category throws a
        // NullPointerException from the switch, outside the try block.
        addCategories(category, preferences);

        preferences.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE100X100);

        try {
            nativeAd.loadAd(preferences, listener);
            nativeAd.getNativeAds(adsTag);
        } catch (NullPointerException e) {
            // Only printed: this path does not notify the listener when the request throws.
            e.printStackTrace();
        }

    }

    /**
     * Starts seven independent placement loads, each with its own ad count and label. The callback
     * can fire once per placement, in whatever order the responses arrive. For example,
     * IN_APP_STORE with no referrer asks for 100 ads tagged "in app store - Non Campaign", while
     * SHUFFLE asks for 4.
     */
    public static void loadAllPlacements(Context context, AdLoadCallback callback) {
        // Same lookup as loadBannerAds: a stored referrer first, then AppsFlyer's, else null.
        String referrer = PreferenceStore.getStringPreference(R.string.key_referrer, null);
        if (referrer == null) {
            referrer = AppsFlyerProperties.getInstance().getReferrer(context);
        }

        loadPlacement(context, callback, 100, placementLabel(AdPlacement.IN_APP_STORE, referrer), AdPlacement
                .IN_APP_STORE);
        loadPlacement(context, callback, 30, placementLabel(AdPlacement.FOLDER, referrer), AdPlacement.FOLDER);
        loadPlacement(context, callback, 50, placementLabel(AdPlacement.SONAR, referrer), AdPlacement.SONAR);
        loadPlacement(context, callback, 12, placementLabel(AdPlacement.ALL_APP_ACTIVITY, referrer), AdPlacement
                .ALL_APP_ACTIVITY);
        loadPlacement(context, callback, 20, placementLabel(AdPlacement.ONLINE_GAME, referrer), AdPlacement
                .ONLINE_GAME);
        loadPlacement(context, callback, 4, placementLabel(AdPlacement.SHUFFLE, referrer),
                AdPlacement.SHUFFLE);
        loadPlacement(context, callback, 12, placementLabel(AdPlacement.AD_ICON, referrer), AdPlacement
                .AD_ICON);
    }

    /**
     * Follows the same flow as loadBannerAds, but with 100x100 images, AdNetwork.START_APP, and
     * the placement passed back to the callback so the caller can tell the concurrent results
     * apart.
     */
    private static void loadPlacement(Context context, final AdLoadCallback callback, int adSize, final
    String placementLabel, final AdPlacement placement) {

        final StartAppNativeAd nativeAd = new StartAppNativeAd(context);
        final NativeAdPreferences preferences = new NativeAdPreferences()
                .setAdsNumber(adSize)
                .setAutoBitmapDownload(false);

        preferences.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE100X100);

        try {

            nativeAd.loadAd(preferences, new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {

                    ArrayList<AdItem> adList = new ArrayList<>();
                    final List<NativeAdDetails> ads = nativeAd.getNativeAds(placementLabel);

                    boolean isFound;
                    for (final NativeAdDetails details : ads) {
                        // Computed before the duplicate check because ONLINE_GAME keeps only GAMES
                        // ads. A filtered ad never enters adList, so it cannot block a later ad
                        // with the same package. For example, 20 ads of which 8 map to GAMES, with
                        // 2 of those sharing a package, yield 7 items.
                        AdCategory category = toCategory(details.getCategory());

                        if (placement.equals(AdPlacement.ONLINE_GAME) && !category.equals(AdCategory.GAMES)) {
                            continue;
                        }

                        String packageName = details.getPackacgeName();
                        if (packageName != null) {
                            isFound = false;
                            Iterator<AdItem> iterator = adList.iterator();
                            while (iterator.hasNext()) {
                                AdItem nt = iterator.next();
                                if (packageName.equals(nt.getPackageName())) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (isFound) {
                                continue;
                            }
                        }

                        // For placements other than ONLINE_GAME, every category is accepted,
                        // including GENERAL.
                        adList.add(new StartAppAdItem(details, category));
                    }
                    callback.onAdsLoaded(adList, AdNetwork.START_APP, placement);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {

                    Logger.debug("startApp onFailedToReceiveAd: ");
                }
            });

            nativeAd.getNativeAds(placementLabel);

        } catch (NullPointerException e) {
            e.printStackTrace();
            // Same fallback as the banner path: an empty list tagged with this placement keeps the
            // per-placement callback count intact.
            callback.onAdsLoaded(new ArrayList<AdItem>(), AdNetwork.START_APP, placement);
        }
    }

    /**
     * Adds the SDK category codes for one AdCategory to the request. GENERAL, and any other value
     * with no case here, adds no codes.
     */
    private static void addCategories(AdCategory category, NativeAdPreferences preferences) {
        switch (category) {
            case SOCIAL: {
                preferences.addCategory("A20");
                break;
            }
            // GAMES adds the twenty consecutive codes A27 through A46.
            case GAMES: {
                preferences.addCategory("A27");
                preferences.addCategory("A28");
                preferences.addCategory("A29");
                preferences.addCategory("A30");
                preferences.addCategory("A31");
                preferences.addCategory("A32");
                preferences.addCategory("A33");
                preferences.addCategory("A34");
                preferences.addCategory("A35");
                preferences.addCategory("A36");
                preferences.addCategory("A37");
                preferences.addCategory("A38");
                preferences.addCategory("A39");
                preferences.addCategory("A40");
                preferences.addCategory("A41");
                preferences.addCategory("A42");
                preferences.addCategory("A43");
                preferences.addCategory("A44");
                preferences.addCategory("A45");
                preferences.addCategory("A46");
                break;
            }
            case NEWS: {
                preferences.addCategory("A1");
                preferences.addCategory("A3");
                preferences.addCategory("A5");
                preferences.addCategory("A15");
                break;
            }
            case TRAVEL: {
                preferences.addCategory("A23");
                preferences.addCategory("A24");
                break;
            }
            case LIFESTYLE: {
                preferences.addCategory("A8");
                preferences.addCategory("A10");
                preferences.addCategory("A13");
                preferences.addCategory("A19");
                preferences.addCategory("A21");
                preferences.addCategory("A25");
                break;
            }
            case TOOLS: {
                preferences.addCategory("A22");
                preferences.addCategory("A18");
                break;
            }
            case PERSONALIZATION: {
                preferences.addCategory("A16");
                preferences.addCategory("A11");
                preferences.addCategory("A26");
                break;
            }
            case PHOTOGRAPHY: {
                preferences.addCategory("A17");
                break;
            }
            case BUSINESS: {
                preferences.addCategory("A2");
                preferences.addCategory("A7");
                break;
            }
            case ENTERTAINMENT: {
                preferences.addCategory("A6");
                preferences.addCategory("A9");
                break;
            }
            case MEDIA: {
                preferences.addCategory("A12");
                preferences.addCategory("A14");
                break;
            }
        }
    }

    /**
     * Maps the SDK's category text to AdCategory, with null giving GENERAL. Any text containing
     * the upper-case substring "GAME" becomes GAMES before the switch is reached, so "GAME_ACTION"
     * gives GAMES. "Games" does not match that check and falls to the default, GENERAL.
     */
    public static AdCategory toCategory(String category) {
        AdCategory adCategory;
        if (category == null) {
            adCategory = AdCategory.GENERAL;
        } else if (category.contains("GAME")) {
            adCategory = AdCategory.GAMES;
        } else {
            // Matching is exact and case-sensitive: "Music & Audio" gives MEDIA, but "music &
            // audio" gives GENERAL.
            switch (category) {
                case "Social": {
                    adCategory = AdCategory.SOCIAL;
                    break;
                }
                case "Books & References":
                case "Education":
                case "Comics":
                case "News & Magazines": {
                    adCategory = AdCategory.NEWS;
                    break;
                }
                case "Travel & Local":
                case "Transportation": {
                    adCategory = AdCategory.TRAVEL;
                    break;
                }
                case "Health & Fitness":
                case "Weather":
                case "Medical":
                case "Shopping":
                case "Lifestyle":
                case "Sport": {
                    adCategory = AdCategory.LIFESTYLE;
                    break;
                }
                // "Tools" and "Productivity" both give TOOLS, through separate cases with the same
                // result.
                case "Tools": {
                    adCategory = AdCategory.TOOLS;
                    break;
                }
                case "Productivity": {
                    adCategory = AdCategory.TOOLS;
                    break;
                }
                case "Personalization":
                case "Widgets":
                case "Live Wallpaper": {
                    adCategory = AdCategory.PERSONALIZATION;
                    break;
                }
                case "Photography": {
                    adCategory = AdCategory.PHOTOGRAPHY;
                    break;
                }
                case "Finance":
                case "Business": {
                    adCategory = AdCategory.BUSINESS;
                    break;
                }
                case "Entertainment":
                case "Libraries & Demo": {
                    adCategory = AdCategory.ENTERTAINMENT;
                    break;
                }
                case "Media & Video":
                case "Music & Audio": {
                    adCategory = AdCategory.MEDIA;
                    break;
                }
                default: {
                    adCategory = AdCategory.GENERAL;
                    break;
                }
            }
        }
        return adCategory;
    }


    /**
     * Builds "<placement name> - <referrer>", the tag under which a placement's ads are loaded and
     * read back. For example, SONAR with a null referrer gives "sonar - Non Campaign". A null
     * placement throws a NullPointerException from the switch.
     */
    public static String placementLabel(AdPlacement placement, String referrer) {
        String placeLabel = null;

        switch (placement) {
            case FOLDER:
                placeLabel = "folder";
                break;
            case IN_APP_STORE:
                placeLabel = "in app store";
                break;
            case SONAR:
                placeLabel = "sonar";
                break;
            case SEARCH_ACTIVITY:
                placeLabel = "search";
                break;
            case ONLINE_GAME:
                placeLabel = "online games";
                break;
            case SHUFFLE:
                placeLabel = "shuffle";
                break;
            case ALL_APP_ACTIVITY:
                placeLabel = "all apps";
                break;
            case AD_ICON:
                placeLabel = "ad icon";
                break;
            case WEATHER_ACTIVITY:
                placeLabel = "weather widget";
        }

        // A null referrer uses "Non Campaign", the same fallback as the banner label.
        if (referrer != null)
            placeLabel = placeLabel + " - " + referrer;
        else
            placeLabel = placeLabel + " - " + "Non Campaign";

        return placeLabel;
    }
}
