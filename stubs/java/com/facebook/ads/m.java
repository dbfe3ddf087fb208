// Stand-in for the Facebook Audience Network SDK: NativeAdsManager under its obfuscated name. It loads
// no ads unless a test has handed one with NativeAd.setTestAd.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class m {

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<i> ads = new ArrayList<>();
    private int next;

    public m(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.count = numAdsRequested;
    }

    /** loadAds() */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int n = 0; n < count; n++) {
                    i ad = new i(context, placementId);
                    if (!ad.fill()) break;
                    ads.add(ad);
                }
            }
        });
    }

    /** isLoaded() */
    public boolean c() {
        return !ads.isEmpty();
    }

    /** nextNativeAd() */
    public i b() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}
