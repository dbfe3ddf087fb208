/*
 * Shows one Facebook native ad on its own screen and closes itself in three cases: the load fails,
 * the close button is pressed, or no ad has loaded 1500 ms after loading starts. onCreate starts
 * the load and the timeout. onAdLoaded fills the title, body, icon, media and call-to-action
 * views, then registers the banner container for ad interaction. onStop cancels the pending
 * timeout, and onDestroy releases the ad.
 */
package com.ixtelix.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookActivity extends AppCompatActivity
        implements View.OnClickListener, AdListener {


    /**
     * Read by the timeout; set to true once onAdLoaded runs.
     */
    private boolean adLoaded;
    private AdChoicesView adView;
    private NativeAd nativeAd;
    private Handler handler;
    private ViewGroup bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.setString("Activity", "FACEBOOK_AD");

        setContentView(R.layout.activity_facebook_ad);

        handler = new Handler();
        loadAd();

        findViewById(R.id.button_x).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the close timeout so it cannot finish the activity after it stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad and its listener, this activity.
        nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Closes the screen with RESULT_OK for the caller.
     */
    public void closeBanner(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void loadAd() {
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd();

        // Closes the activity if no ad has loaded within the delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded) {
                    finish();
                }
            }
        }, 1500);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // On failure the screen closes at once instead of waiting for the timeout.
        ad.destroy();
        finish();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adLoaded = true;
//      NativeAd is loaded and ready to be rendered//
        bannerContainer = (ViewGroup) findViewById(R.id.banner_container);

        MediaView nativeAdMedia = (MediaView) bannerContainer.findViewById(R.id.native_ad_media);
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) bannerContainer.findViewById(R.id.ad_main_text);
        Button nativeAdCallToAction = (Button) findViewById(R.id.native_ad_call_to_action);

//      Set the Text//
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

//      Download and display the ad icon//
        NativeAd.Image adIcon = nativeAd.getAdIcon();

        Picasso.with(FacebookActivity.this)
                .load(adIcon.getUrl())
                .transform(new RoundedPaletteTransformation(10, 0))
                .into(nativeAdIcon);

        if (nativeAdMedia != null) {
            // Prevent auto-play video: setting the auto-play to false
            nativeAdMedia.setAutoplay(false);
            nativeAdMedia.setNativeAd(nativeAd);
        }

        // The AdChoices view is added only once, at index 0 of the container, then raised above
        // the other children.
        if (adView == null) {
            // The last argument makes the AdChoices icon clickable.
            adView = new AdChoicesView(FacebookActivity.this, nativeAd, true);
            bannerContainer.addView(adView, 0);
            adView.bringToFront();
        }
//      Registering a touch view to the entire Sponsored Area//
        nativeAd.registerViewForInteraction(bannerContainer);
        // Button clicks go through onClick to the container registered for interaction.
        nativeAdCallToAction.setOnClickListener(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        ad.destroy();

    }


    @Override
    public void onClick(View v) {
        // The close button finishes. Any other view is the call-to-action, whose click is passed
        // on to the banner container registered with the ad.
        if (v.getId() == R.id.button_x)
            finish();
        else
            bannerContainer.callOnClick();
    }
}
