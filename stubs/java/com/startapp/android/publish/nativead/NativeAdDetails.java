// Stand-in for the StartApp SDK (NativeAdDetails): one native ad. Only tests make them (see
// StartAppNativeAd.setTestAds); clicks and impressions are counted, nothing is sent or opened.
package com.startapp.android.publish.nativead;

import android.content.Context;

public class NativeAdDetails {

    private final String title;
    private final String imageUrl;
    private final String packageName;
    private final String category;
    private final float rating;
    public int clicks;
    public int impressions;

    public NativeAdDetails(String title, String imageUrl, String packageName, String category, float rating) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.category = category;
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** (sic: the SDK's own spelling) */
    public String getPackacgeName() {
        return packageName;
    }

    public String getCategory() {
        return category;
    }

    public float getRating() {
        return rating;
    }

    public void sendClick(Context context) {
        clicks++;
    }

    public void sendImpression(Context context) {
        impressions++;
    }
}
