// Stand-in for the Facebook Audience Network SDK (NativeAdsManager). It loads no ads unless a test has
// handed one with NativeAd.setTestAd.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.count = numAdsRequested;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int n = 0; n < count; n++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    // Every ad copies the one shared test ad, so a load gives count copies of it
                    // or none.
                    if (!ad.fill()) break;
                    ads.add(ad);
                }
            }
        });
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }

    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}
