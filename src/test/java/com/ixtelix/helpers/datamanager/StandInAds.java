/*
 * Hands the given native ad details to StartAppNativeAd.setTestAds, runs NativeAdLoader's
 * placement and banner loads into AdManager's callback, and then waits until the first ad shows up
 * among the banner ads.
 */
package com.ixtelix.helpers.datamanager;

import android.content.Context;

import com.ixtelix.helpers.datamanager.ads.NativeAdLoader;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.Arrays;

/** Hands the StartApp stand-in these ads and loads them into AdManager as its main-thread load does. */
public final class StandInAds {

    public static void load(Context context, NativeAdDetails... ads) throws InterruptedException {
        StartAppNativeAd.setTestAds(Arrays.asList(ads));
        NativeAdLoader.loadAllPlacements(context, AdManager.adCallback);
        NativeAdLoader.loadBannerAds(context, AdManager.adCallback);
        // ads[0] is read here, so at least one ad must be passed; the wait ends when up to 100
        // banner ads include it, or at the idleUntil limit.
        OffersServiceTest.idleUntil(() -> AdManager.getBannerAds(context, 100).contains(ads[0]));
    }
}
