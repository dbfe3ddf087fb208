/*
 * Shows the boost-complete screen with the amount of RAM freed, an animated reveal and one native
 * ad. onCreate fills in the freed amount, schedules a 4-second check on the close control, then
 * calls loadAds and animateBackground. A Facebook native ad is requested first. The StartApp
 * banner takes over if Facebook errors, returns a different ad, or has not loaded within 1300 ms,
 * and the adLoaded and startAppShown flags keep the two paths from both running. The animation is
 * a chain driven by this class as the AnimatorListener: background fade, then the top dialog
 * slides in, then the bottom dialog scales in. onStop counts boosts in preferences and may offer
 * the rate dialog.
 */
package com.ixtelix.ui.activities.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.RateHelper;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.Random;

public class BoosterDialogActivity extends AppCompatActivity implements Animator.AnimatorListener, View.OnClickListener, AdListener {
    private View topDialog;
    private View bottomDialog;
    private View helperView;
    /**
     * Is 0 during the background fade and 1 while the top dialog slides in. It becomes 2 once the
     * bottom dialog has been revealed. onAnimationEnd is the only place that advances it.
     */
    private int animationStage;
    /**
     * Set only when the Facebook ad is bound to the views, which cancels the 1300 ms StartApp
     * fallback.
     */
    private boolean adLoaded;
    /**
     * Set by any touch on the Facebook ad or a click on the StartApp banner. It stops onStop from
     * offering the rate dialog.
     */
    private boolean adClicked;
    private AdChoicesView facebookAdView;
    private NativeAd facebookAd;
    /**
     * Carries only the StartApp fallback timer, which onStop clears.
     */
    private Handler handler;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "BoosterDialogActivity");
        setContentView(R.layout.activity_boost_complete);

        String freedRam = getIntent().getStringExtra("extraStringFreed");
        if(freedRam == null){
            // With no extra, a random value from 200 to 249 is shown, because nextInt(50) yields 0
            // to 49.
            freedRam = Integer.toString(200 + new Random().nextInt(50));
        }
        ((TextView) BoosterDialogActivity.this.findViewById(R.id.text_view_freed_ram)).setText(freedRam + " ");
        helperView = findViewById(R.id.helper_x);
        // The runnable reads bottomDialog, which is assigned further down. That works because it
        // only runs 4000 ms later. GONE means the no-internet path hid the ad area, so the screen
        // closes itself. Otherwise the close control appears. By then bottomDialog may already
        // point at the StartApp container.
        helperView.postDelayed(new Runnable() {
            public void run() {
                if (bottomDialog.getVisibility() == View.GONE) {
                    closeBanner(null);
                } else {
                    helperView.setVisibility(View.VISIBLE);
                }
            }
        }, 4000);
        // Must exist before loadAds, which posts the fallback on it.
        handler = new Handler();
        topDialog = findViewById(R.id.top_dialog);
        bottomDialog = findViewById(R.id.bottom_dialog);
        // loadAds may set bottomDialog to GONE, and the animation chain and the 4-second check
        // both respect that.
        loadAds();
        animateBackground();
    }

    @Override
    protected void onStop() {
        Logger.debug("isAdClicked == " + adClicked);
        super.onStop();
        // From the second boost on, offer the rate dialog unless an ad was clicked
        int boostClickCount = PreferenceStore.getIntPreference(R.string.key_booster_clicked, 0) + 1;
        // The count is the stored value plus one, so the first boost stores 1 and never shows the
        // dialog. For example, a stored 1 gives a count of 2, which shows the dialog if the last
        // freed amount is above 0 and no ad was clicked.
        if (boostClickCount > 1 && PreferenceStore.getLongPreferenceByKey("keyLastBoostFreed", 0L) > 0 && !adClicked) {
            RateHelper.showBoostRateDialog(BoosterDialogActivity.this, Long.valueOf(PreferenceStore.getLongPreferenceByKey("keyLastBoostFreed", 0L)));
        }
        // The incremented count is saved whether or not the dialog was shown.
        PreferenceStore.setPreference(R.string.key_booster_clicked, Integer.valueOf(boostClickCount));
        // Drops the pending 1300 ms fallback. The 4-second check was posted on helperView, not on
        // this handler, so this call does not remove it.
        handler.removeCallbacksAndMessages(null);
    }

    private void animateBackground() {
        animationStage = 0;
        // Fades the root background's alpha from 0 to 178 over 500 ms. Its end triggers stage 0 of
        // onAnimationEnd.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.root).getBackground(), PropertyValuesHolder.ofInt("alpha", 0, 178)).setDuration(500);
        anim.addListener(this);
        anim.start();
    }

    /**
     * The View argument is ignored, so the method can be called from a layout click or with null
     * as onCreate does. Either way the result is RESULT_OK.
     */
    public void closeBanner(View v) {
        setResult(RESULT_OK);
        finish();
    }

    private void loadAds() {
        if (LauncherUtils.isNetworkConnected(this)) {
            facebookAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookAd.setAdListener(this);
            facebookAd.loadAd();
            // Fall back to the StartApp banner if Facebook does not deliver in time
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Falls back only if, after 1300 ms, the Facebook ad has not been bound and
                    // StartApp has not already been chosen by onError or onAdLoaded.
                    if (!adLoaded && !startAppShown) {
                        showStartAppBanner();
                    }
                }
            }, 1300);
            return;
        }
        Logger.debug("no internet");
        // With no network no ad is requested: the ad area is hidden and the top dialog gets the
        // no-internet background.
        bottomDialog.setVisibility(View.GONE);
        topDialog.setBackgroundDrawable(getResources().getDrawable(R.drawable.boost_dialog_top_no_internt));
    }

    /**
     * Once true, later Facebook callbacks destroy their ad instead of showing it.
     */
    private boolean startAppShown;

    private void showStartAppBanner() {
        Logger.debug("switching to startApp");
        startAppShown = true;
        // Reads the Facebook container's visibility before the field is replaced. If the animation
        // has already made it VISIBLE, the StartApp container is shown at once. Otherwise it
        // starts INVISIBLE, so stage 1 of onAnimationEnd reveals and scales it.
        boolean facebookGone = bottomDialog.getVisibility() == View.VISIBLE;
        // From here on bottomDialog means the StartApp container for the animation chain, the
        // 4-second check and onAdLoaded.
        bottomDialog = findViewById(R.id.start_app_container);
        bottomDialog.setVisibility(facebookGone ? View.VISIBLE : View.INVISIBLE);
        ArrayList<NativeAdDetails> ads = AdManager.getBannerAds(BoosterDialogActivity.this, 1);
        // Continues only with exactly one ad. Otherwise the container is left without a banner.
        if (ads.size() == 1) {
            NativeAdDetails ad = ads.get(0);
            ImageView bannerImageView = (ImageView) bottomDialog.findViewById(R.id.start_app_banner);
            // Stores the ad on the view's tag so onClick can send the click for it.
            bannerImageView.setTag(R.string.tag_banner_click, ad);
            bannerImageView.setOnClickListener(this);
            Picasso.with(BoosterDialogActivity.this).load(Uri.parse(ad.getImageUrl())).into(bannerImageView, new Callback() {
                public void onSuccess() {
                    // Looks the Facebook container up by id because the field now points at the
                    // StartApp container. It is hidden only once the banner image has loaded.
                    findViewById(R.id.bottom_dialog).setVisibility(View.GONE);
                }

                public void onError() {
                }
            });
        }
    }

    public void onError(Ad ad, AdError adError) {
        ad.destroy();
        // Falls back only if the StartApp banner is not already showing.
        if (!startAppShown) {
            showStartAppBanner();
        }
    }

    public void onAdLoaded(Ad ad) {
        Logger.debug("Facebook ad loaded");
        // A late Facebook ad is discarded once StartApp has been chosen. An ad other than
        // facebookAd also leads to StartApp.
        if (startAppShown) {
            ad.destroy();
        } else if (facebookAd != null && facebookAd == ad) {
            adLoaded = true;
            facebookAd.unregisterView();
            MediaView nativeAdMedia = (MediaView) bottomDialog.findViewById(R.id.native_ad_media);
            ImageView nativeAdIcon = (ImageView) bottomDialog.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) bottomDialog.findViewById(R.id.native_ad_title);
            nativeAdIcon.bringToFront();
            nativeAdTitle.setText(facebookAd.getAdTitle());
            NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), nativeAdIcon);
            if (nativeAdMedia != null) {
                nativeAdMedia.setAutoplay(false);
                nativeAdMedia.setNativeAd(facebookAd);
            }
            // The null check adds the AdChoices view only once. Index 0 makes it the top dialog's
            // first child.
            if (facebookAdView == null) {
                facebookAdView = new AdChoicesView(BoosterDialogActivity.this, facebookAd, true);
                ((ViewGroup) topDialog).addView(facebookAdView, 0);
            }
            // Registers the whole bottom container, so a tap anywhere on it counts as an ad
            // interaction.
            facebookAd.registerViewForInteraction(bottomDialog);
            // Any touch event marks adClicked. Returning false lets the SDK still handle the
            // touch.
            facebookAd.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Logger.debug("isAdClicked  facebook");
                            adClicked = true;
                            break;
                        default:
                            break;
                    }
                    Logger.debug("isAdClicked  facebook");
                    adClicked = true;
                    return false;
                }
            });
        } else {
            ad.destroy();
            showStartAppBanner();
        }
    }

    public void onAdClicked(Ad ad) {
        ad.destroy();
    }

    public void onAnimationStart(Animator animation) {
        switch (animationStage) {
            case 0:
            case 1:
            default:
        }
    }

    public void onAnimationEnd(Animator animation) {
        // Only stages 0 and 1 start a new animation, so the chain stops after the bottom dialog.
        switch (animationStage) {
            case 0:
                animationStage = 1;
                // Starts the top dialog's animation with this class as listener, so its end runs
                // case 1.
                topDialog.setVisibility(View.VISIBLE);
                AnimatorSet set = ViewAnimations.playTranslation(topDialog, 150, 0, 1.0f, 1.0f, 50.0f, 1.0f);
                set.addListener(this);
                set.start();
                break;
            case 1:
                animationStage = 2;
                // GONE means the no-internet path, so nothing is revealed. An INVISIBLE container
                // is made visible and scaled in from its pivot.
                if (bottomDialog.getVisibility() != View.GONE) {
                    bottomDialog.setVisibility(View.VISIBLE);
                    ViewAnimations.playScaleYFromPivot(bottomDialog, 300, 0, 0.0f, 0.0f, 1.0f).start();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onClick(View v) {
        // In this class only the StartApp banner image registers this listener. Its tag holds the
        // NativeAdDetails that receives the click.
        adClicked = true;
        Logger.debug("isAdClicked  startApp");
        Object tag = v.getTag(R.string.tag_banner_click);
        if (tag instanceof NativeAdDetails) {
            ((NativeAdDetails) tag).sendClick(v.getContext());
        }
    }
}
