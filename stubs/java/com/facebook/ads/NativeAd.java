// Stand-in for the Facebook Audience Network SDK (NativeAd): fetches nothing. loadAd answers "no fill"
// through onError, unless a test has handed it an ad with setTestAd; then onAdLoaded with that ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class NativeAd implements Ad {

    private static String[] testAd;

    /** For tests: the ad every later load delivers (title null: no ad again). */
    public static void setTestAd(String title, String body, String callToAction, String iconUrl) {
        testAd = title == null ? null : new String[]{title, body, callToAction, iconUrl};
    }

    private AdListener listener;
    private String title;
    private String body;
    private String callToAction;
    private Image icon;
    private View registeredView;

    /**
     * The context and placement id are ignored, unlike the real SDK, which requests ads for that
     * placement; every instance draws on the shared test ad.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The answer is posted to the main looper, so a paused-looper test sees no callback until it
     * idles the looper.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill()) {
                    onLoaded();
                } else {
                    onFailed(new AdError("No fill"));
                }
            }
        });
    }

    boolean fill() {
        String[] ad = testAd;
        if (ad == null) {
            return false;
        }
        title = ad[0];
        body = ad[1];
        callToAction = ad[2];
        icon = new Image(ad[3]);
        return true;
    }

    void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    void onFailed(AdError error) {
        if (listener != null) listener.onError(this, error);
    }

    void onClicked() {
        if (listener != null) listener.onAdClicked(this);
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        if (registeredView != null) registeredView.setOnTouchListener(touchListener);
    }

    @Override
    public void destroy() {
        unregisterView();
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) Picasso.with(view.getContext()).load(image.getUrl()).into(view);
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
