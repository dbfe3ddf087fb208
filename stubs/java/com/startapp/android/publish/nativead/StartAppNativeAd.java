// Stand-in for the StartApp SDK (StartAppNativeAd): fetches nothing. loadAd answers "no ad" through
// onFailedToReceiveAd, unless a test has handed it ads with setTestAds; then onReceiveAd, and
// getNativeAds returns them (at most the number asked for).
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class StartAppNativeAd extends Ad {

    private static List<NativeAdDetails> testAds = new ArrayList<>();

    /** For tests: the ads every later load delivers (empty: no ad again). */
    public static void setTestAds(List<NativeAdDetails> ads) {
        testAds = new ArrayList<>(ads);
    }

    private final ArrayList<NativeAdDetails> loaded = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(final NativeAdPreferences preferences, final AdEventListener listener) {
        final List<NativeAdDetails> ads = testAds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.clear();
                loaded.addAll(ads.subList(0, Math.min(ads.size(), preferences.adsNumber)));
                if (listener == null) return;
                if (loaded.isEmpty()) {
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                } else {
                    listener.onReceiveAd(StartAppNativeAd.this);
                }
            }
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds(String adTag) {
        return new ArrayList<>(loaded);
    }
}
