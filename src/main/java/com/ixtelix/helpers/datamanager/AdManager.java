/*
 * Keeps in-memory pools of ads, one static list per network and placement, and hands out
 * selections from them. Refreshes are arranged by scheduleOffersUpdate and run through loadAds,
 * whose loaders all report back through adCallback into storeAds; each report replaces the
 * matching pool wholesale. The getters (getAdsFor, getBannerAds, getRandomAd, getAdIcon,
 * showShuffleAd) read these pools, combine sources in a fixed fallback order through addAds, and
 * send an impression for each StartApp ad they hand out. All state is static and shared by every
 * caller.
 */
package com.ixtelix.helpers.datamanager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.datamanager.ads.AppHelpers;
import com.ixtelix.helpers.datamanager.ads.NativeAdLoader;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.parse.ParseObject;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class AdManager {

    public enum AdNetwork {
        PARSE, START_APP, START_APP_BANNER, CLICK_MOB, GOOGLE_PLAY;
    }

    public enum AdPlacement {
        FOLDER, ALL_APP_ACTIVITY, IN_APP_STORE, SEARCH_ACTIVITY, SONAR, ONLINE_GAME, SHUFFLE, AD_ICON, WEATHER_ACTIVITY
    }

    public enum AdCategory {
        GENERAL, ENTERTAINMENT, SOCIAL, GAMES, TOOLS, PERSONALIZATION, LIFESTYLE, MEDIA, BUSINESS, TRAVEL, NEWS, PHOTOGRAPHY;
    }

    /**
     * Ads reported by the PARSE network; getRandomAd prefers this pool, and most getAdsFor
     * placements take from it first, capped by the placement's AmountBEL value.
     */
    private static ArrayList<AdItem> parseAds = new ArrayList<>();
    /**
     * Last fallback source in every getAdsFor placement, and getRandomAd's choice when parseAds is
     * empty.
     */
    private static ArrayList<AdItem> googlePlayAds = new ArrayList<>();
    /**
     * These placement pools are filled only from START_APP results for the matching placement.
     */
    private static ArrayList<AdItem> inAppStoreAds = new ArrayList<>();
    private static ArrayList<AdItem> folderAds = new ArrayList<>();
    private static ArrayList<AdItem> sonarAds = new ArrayList<>();
    private static ArrayList<AdItem> allAppAds = new ArrayList<>();
    private static ArrayList<AdItem> onlineGameAds = new ArrayList<>();
    private static ArrayList<AdItem> shuffleAds = new ArrayList<>();
    private static ArrayList<AdItem> adIconAds = new ArrayList<>();
    private static ArrayList<AdItem> bannerAds = new ArrayList<>();

    /**
     * A single callback shared by every loader, so each result lands in storeAds tagged with its
     * network and placement.
     */
    static AdLoadCallback adCallback = new AdLoadCallback() {
        @Override
        public void onAdsLoaded(ArrayList<AdItem> ads, AdNetwork network, AdPlacement placement) {

            storeAds(ads, network, placement);
        }
    };

    /**
     * With Play Services, the offers task is scheduled, and the games task too unless games are
     * disabled. OffersService is started in every case, so a load also happens now and not only
     * when the scheduled window opens.
     */
    public static void scheduleOffersUpdate(Context context) {

        if (AppHelpers.isPlayServicesAvailable(context)) {
            GcmScheduleService.scheduleOffers(context);
            if (!MyApplication.gamesDisabled) {
                GcmScheduleService.scheduleOnlineGames(context);
            }
        }
        context.startService(new Intent(context, OffersService.class));
    }

    /**
     * The native loaders are posted to the main looper, while ParseDataLoader.load is called
     * directly on the caller's thread. Without Play Services no GCM task reschedules the next
     * load, so a retry after 3 * 60 * 60 * 1000 = 10,800,000 ms (three hours) keeps the refresh
     * cycle running through OffersService.
     */
    static void loadAds(final Context context) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeAdLoader.loadAllPlacements(context, adCallback);
                NativeAdLoader.loadBannerAds(context, adCallback);
            }
        });
        ParseDataLoader.load(adCallback, context);
        if (!AppHelpers.isPlayServicesAvailable(context)) {
            OffersService.scheduleRetry(3 * 60 * 60 * 1000);
        }
    }

    /**
     * Each result replaces its pool (clear, then addAll), so an empty result empties it. The
     * placement only matters for START_APP, and START_APP results for SEARCH_ACTIVITY or
     * WEATHER_ACTIVITY are dropped, as are CLICK_MOB results.
     */
    private static void storeAds(ArrayList<AdItem> ads, AdNetwork network, AdPlacement placement) {

        switch (network) {
            case START_APP:
                switch (placement) {
                    case FOLDER:
                        folderAds.clear();
                        folderAds.addAll(ads);
                        break;
                    case SONAR:
                        sonarAds.clear();
                        sonarAds.addAll(ads);
                        break;
                    case ONLINE_GAME:
                        onlineGameAds.clear();
                        onlineGameAds.addAll(ads);
                        break;
                    case IN_APP_STORE:
                        inAppStoreAds.clear();
                        inAppStoreAds.addAll(ads);
                        break;
                    case SHUFFLE:
                        shuffleAds.clear();
                        shuffleAds.addAll(ads);
                        break;
                    case ALL_APP_ACTIVITY:
                        allAppAds.clear();
                        allAppAds.addAll(ads);
                        break;
                    case AD_ICON:
                        adIconAds.clear();
                        adIconAds.addAll(ads);
                        break;
                }
                break;

            case START_APP_BANNER:
                bannerAds.clear();
                bannerAds.addAll(ads);
                break;

            case PARSE:
                parseAds.clear();
                parseAds.addAll(ads);
                break;

            case GOOGLE_PLAY:
                googlePlayAds.clear();
                googlePlayAds.addAll(ads);
                break;
        }
    }

    /**
     * Picks up to limit banner ads through addAds with GENERAL, which skips category matching but
     * still removes image-less ads and repeated packages. The cast requires every selected banner
     * ad to be a StartAppAdItem. An impression is sent for each returned ad on every call.
     */
    public static ArrayList<NativeAdDetails> getBannerAds(Context context, int limit) {
        ArrayList<AdItem> selectedAds = new ArrayList<>();

        // Only use non-category specified ads
        addAds(selectedAds, bannerAds, AdCategory.GENERAL, limit);

        ArrayList<NativeAdDetails> adsList = new ArrayList<>();

        for (AdItem adItem : selectedAds) {
            adsList.add(((StartAppAdItem) adItem).getDetails());
        }

        // send impressions here
        for (NativeAdDetails adDetails : adsList) {
            adDetails.sendImpression(context);
        }

        return adsList;
    }

    public static boolean hasShuffleAds() {

        return shuffleAds.size() > 0;
    }

    /**
     * Does nothing when the pool is empty. Otherwise it picks one ad at random, records an
     * impression, and passes the ad to AdItem.handleClick with the SHUFFLE placement, the same as
     * if it had been clicked.
     */
    public static void showShuffleAd(Context context) {

        if (shuffleAds.size() > 0) {
            AdItem adItem = shuffleAds.get(new Random().nextInt(shuffleAds.size()));
            ((StartAppAdItem) adItem).getDetails().sendImpression(AppContext.getInstance().getContext());
            AdItem.handleClick(context, adItem, AdPlacement.SHUFFLE);
        }
    }

    /**
     * Makes a single random pick. If that ad has no details or no image URL, the result is null,
     * and no other entry is tried. An impression is sent only for an icon that is returned.
     */
    public static StartAppAdItem getAdIcon() {
        StartAppAdItem icon = null;
        if (adIconAds.size() > 0) {
            int position = new Random().nextInt(adIconAds.size());
            icon = (StartAppAdItem) adIconAds.get(position);
            // an icon without an image is not used
            if (icon.getDetails() == null || icon.getDetails().getImageUrl() == null) {
                icon = null;
            } else {
                icon.getDetails().sendImpression(AppContext.getInstance().getContext());
            }
        }
        return icon;
    }

    /**
     * The referrer comes from preferences, falling back to AppsFlyer. Results go to the given
     * listener and are never stored in the pools, and the method always returns null. Placements
     * other than these three request nothing.
     */
    public static StartAppAdItem requestAd(Context context, AdEventListener listener, AdPlacement placement) {

        String referrer = PreferenceStore.getStringPreference(R.string.key_referrer, null);
        referrer = referrer == null ? AppsFlyerProperties.getInstance().getReferrer(context) : referrer;

        switch (placement) {

            case AD_ICON:
                NativeAdLoader.loadNativeAds(context, listener, 1, NativeAdLoader.placementLabel(placement, referrer), true, AdCategory.GENERAL);

                break;

            case SEARCH_ACTIVITY:
                NativeAdLoader.loadNativeAds(context, listener, 3, NativeAdLoader.placementLabel(placement, referrer), false, AdCategory.GENERAL);
                break;

            case WEATHER_ACTIVITY:
                NativeAdLoader.loadNativeAds(context, listener, 1, NativeAdLoader.placementLabel(placement, referrer), false, AdCategory.GENERAL);
                break;
        }

        return null;
    }

    /**
     * Uses parseAds when it has any entries, otherwise googlePlayAds. Returns null when both are
     * empty.
     */
    public static AdItem getRandomAd(Context context) {

        ArrayList<AdItem> sourceAds = parseAds.size() > 0 ? parseAds : googlePlayAds;
        AdItem randomAd = null;
        if (sourceAds.size() > 0) {
            randomAd = sourceAds.get(new Random().nextInt(sourceAds.size()));
            if (randomAd instanceof StartAppAdItem) {
                ((StartAppAdItem) randomAd).getDetails().sendImpression(context);
            }
        }
        return randomAd;
    }

    /**
     * Target sizes per placement: FOLDER 2, SONAR 38, ONLINE_GAME 8, IN_APP_STORE 18 for GENERAL,
     * ALL_APP_ACTIVITY 4. Later steps request only the remaining gap, and addAds ignores a limit
     * of zero or less. The Parse step is capped only by AmountBEL, so a larger value can push the
     * list past the target. Placements not handled here return an empty list.
     */
    public static ArrayList<AdItem> getAdsFor(Context context, AdPlacement placement, AdCategory category) {

        ArrayList<AdItem> selectedAds = new ArrayList<>();
        ParseObject config = ParseDataLoader.getOffer(getPlacementKey(placement));
        // With no config for the placement, belAmount is 0 and the Parse step adds nothing.
        int belAmount = config != null ? config.getInt("AmountBEL") : 0;

        switch (placement) {

            case FOLDER:
                addAds(selectedAds, parseAds, category, belAmount);
                // Example: with belAmount 1 and one Parse ad added, this step asks folderAds for
                // at most 2 - 1 = 1 ad.
                addAds(selectedAds, folderAds, category, 2 - selectedAds.size());
                if (selectedAds.size() < 2) {
                    // For a specific category, the folder pool is first retried as GENERAL before
                    // Google Play is tried; the Google Play step still filters by the original
                    // category.
                    if (category != AdCategory.GENERAL) {
                        addAds(selectedAds, folderAds, AdCategory.GENERAL, 2 - selectedAds.size());
                        if (selectedAds.size() < 2) {
                            addAds(selectedAds, googlePlayAds, category, 2 - selectedAds.size());
                        }
                    } else {
                        addAds(selectedAds, googlePlayAds, category, 2 - selectedAds.size());
                    }
                }
                break;

            case SONAR:
                // SONAR starts from its own pool, and Parse ads only fill the gap, without an
                // AmountBEL cap.
                addAds(selectedAds, sonarAds, category, 38);
                addAds(selectedAds, parseAds, category, 38 - selectedAds.size());
                if (selectedAds.size() < 38) {
                    addAds(selectedAds, googlePlayAds, category, 38 - selectedAds.size());
                }
                break;

            case ONLINE_GAME:
                addAds(selectedAds, parseAds, category, belAmount);
                addAds(selectedAds, onlineGameAds, category, 8 - selectedAds.size());
                if (selectedAds.size() < 8) {
                    addAds(selectedAds, googlePlayAds, category, 8 - selectedAds.size());
                }
                break;

            case IN_APP_STORE:
                addAds(selectedAds, parseAds, category, belAmount);
                if (category == AdCategory.GENERAL) {
                    addAds(selectedAds, inAppStoreAds, category, 18 - selectedAds.size());
                    if (selectedAds.size() < 18) {
                        addAds(selectedAds, googlePlayAds, category, 18 - selectedAds.size());
                    }
                } else {
                    // For non-GENERAL categories each source is capped at 30 independently, so the
                    // list can hold belAmount + 60 ads.
                    addAds(selectedAds, inAppStoreAds, category, 30);
                    addAds(selectedAds, googlePlayAds, category, 30);
                }
                break;

            case ALL_APP_ACTIVITY:
                addAds(selectedAds, parseAds, category, belAmount);
                addAds(selectedAds, allAppAds, category, 4 - selectedAds.size());
                if (selectedAds.size() < 4) {
                    addAds(selectedAds, googlePlayAds, category, 4 - selectedAds.size());
                }
                break;
        }

        // Impressions are sent for every StartApp ad returned, on each call.
        for (AdItem adItem : selectedAds) {
            if (adItem instanceof StartAppAdItem) {
                ((StartAppAdItem) adItem).getDetails().sendImpression(context);
            }
        }
        return selectedAds;
    }

    /**
     * Collects candidates from sourceAds and randomly discards the surplus beyond limit. It then
     * shuffles the rest and appends them to targetList. A candidate must not already be in
     * targetList, must match the category unless that is GENERAL, and must not share a package
     * with an ad already in targetList. Candidates from the same source are not compared with each
     * other, so two ads of one package can both be added in a single call.
     */
    private static void addAds(ArrayList<AdItem> targetList, ArrayList<AdItem> sourceAds, AdCategory category, int limit) {

        if (limit <= 0) {
            return;
        }
        ArrayList<AdItem> adsByCategory = new ArrayList<>();
        Random rand = new Random();

        for (Iterator<AdItem> iterator = sourceAds.iterator(); iterator.hasNext(); ) {
            AdItem next = iterator.next();

            // only use ads that are not in the targetList yet
            if (targetList.contains(next)) {
                continue;
            }

            if (next instanceof StartAppAdItem) {
                if (((StartAppAdItem) next).getDetails().getImageUrl() == null) {
                    // This removes the ad from the shared pool itself, so it is gone for all later
                    // calls too.
                    iterator.remove();
                    continue;
                }
            }
            /* if the ad is in the target category or the target category is GENERAL,
             * and no ad of the same package is in the targetList yet, add it to the adsByCategory list
             * which is shuffled and added to the targetList */

            if (!category.equals(AdCategory.GENERAL) && !next.getSources().contains(category) || !isUniqueAdSource(targetList, next.getPackageName())) {
                // && binds tighter than ||, so an ad is skipped when it lies outside a non-GENERAL
                // category, or when its package is already in the target.
                continue;
            }
            adsByCategory.add(next);
        }
        // Example: 5 candidates with limit 2 leads to 3 random removals.
        while (adsByCategory.size() > limit) {
            adsByCategory.remove(rand.nextInt(adsByCategory.size()));
        }
        ArrayList<AdItem> finalAds = shuffleList(adsByCategory);
        targetList.addAll(finalAds);
    }

    /**
     * Draws random indices until each of 0..n-1 has appeared once, then copies the items in that
     * order, giving a permutation. An empty list returns an empty list without drawing.
     */
    private static ArrayList<AdItem> shuffleList(ArrayList<AdItem> list) {

        ArrayList<AdItem> shuffledList = new ArrayList<>();

        final Random random = new Random();
        ArrayList<Integer> indexList = new ArrayList<>();
        while (indexList.size() < list.size()) {
            int index = random.nextInt(list.size());

            if (!indexList.contains(index)) {
                indexList.add(index);
            }
        }
        for (int i : indexList) {
            shuffledList.add(list.get(i));
        }
        return shuffledList;
    }

    /**
     * A null package name counts as unique, and null entries in the list are skipped.
     */
    private static boolean isUniqueAdSource(ArrayList<AdItem> adsList, String packageName) {

        if (packageName != null) {
            for (int i = 0; i < adsList.size(); i++) {
                if (adsList.get(i) != null && packageName.equals(adsList.get(i).getPackageName())) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static ArrayList<String> getAdTags() {

        return ParseDataLoader.getTrendLinks();
    }

    /**
     * Checks only the Parse and Google Play pools; OffersService uses this to decide whether to
     * keep retrying.
     */
    public static boolean hasNoAds() {

        return parseAds.isEmpty() && googlePlayAds.isEmpty();
    }

    /**
     * Maps placements to the offer keys read by getAdsFor. SHUFFLE, AD_ICON and WEATHER_ACTIVITY
     * get null.
     */
    private static String getPlacementKey(AdPlacement placement) {

        String key = null;
        switch (placement) {
            case ALL_APP_ACTIVITY:
                key = "allAppActivity";
                break;
            case FOLDER:
                key = "folder";
                break;
            case IN_APP_STORE:
                key = "inAppStore";
                break;
            case ONLINE_GAME:
                key = "inAppOnlineGames";
                break;
            case SEARCH_ACTIVITY:
                key = "searchActivity";
                break;
            case SONAR:
                key = "sonar";
                break;
        }
        return key;
    }

    /**
     * Implemented here by adCallback, which routes every result to storeAds.
     */
    public interface AdLoadCallback {
        void onAdsLoaded(ArrayList<AdItem> ads, AdNetwork network, AdPlacement placement);
    }
}
