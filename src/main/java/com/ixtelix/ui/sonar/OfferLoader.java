/*
 * Builds one sonar target per ad offer, sets each at an even compass angle and a spread taken from
 * the screen size, and adds them all to the caller's list at alpha 0. A single background thread
 * then fetches each offer's image with Picasso at the target's pixel size and hands it to that
 * target. The caller's list is filled before any image arrives, so its targets must be drawable
 * with no bitmap.
 */
package com.ixtelix.ui.sonar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns ad offers into sonar targets spread around the compass and loads their images.
 */
public class OfferLoader {

    /**
     * Truncates toward zero: 48 dp at density 2.625 gives 126 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Vertical offset in px for a target: a quarter of the height down, plus a twelfth of the
     * height for each unit of factor.
     */
    public static float spreadOffset(float factor, int width, int height) {
        // Example: height 1920 and factor 2 give 480 + 320 = 800 px.
        return height / 4f + factor * height / 12f;
    }

    /**
     * One target per ad, angles spread evenly over the circle. Targets stay invisible until their
     * image has loaded on a background thread, then fade in.
     */
    public static void buildOffers(Context context, ArrayList<AdItem> ads, ArrayList<SonarTarget> targets) {
        final Context appContext = context.getApplicationContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Used both for the target and for the requested image size, so each loaded bitmap matches
        // its target.
        final int size = dpToPx(context, 48);
        final String label = context.getString(R.string.sonar_offer_label);
        final ArrayList<SonarTarget> built = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdItem ad = ads.get(i);
            // The half step keeps the first target off 0 degrees: four ads get 45, 135, 225 and
            // 315. With no ads the loop never runs, so there is no division by zero.
            int angle = (int) ((i + 0.5f) * 360f / ads.size());
            SonarTarget target = new SonarTarget(ad, label, (int) ad.getRating(), i % 4, size, angle);
            target.updateSpread(metrics.widthPixels, metrics.heightPixels);
            target.getPaint().setAlpha(0);
            built.add(target);
        }
        targets.addAll(built);
        Logger.debug("Sonar targets: " + built.size());

        // Picasso's get() blocks, so the loads run here off the main thread, one after another,
        // and hold only the application context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (SonarTarget target : built) {
                    String imageUrl = target.getOffer().getImageUrl();
                    if (imageUrl == null || imageUrl.isEmpty()) {
                        continue;
                    }
                    try {
                        Bitmap bitmap = Picasso.with(appContext).load(imageUrl).resize(size, size).get();
                        target.setBitmap(bitmap);
                    } catch (IOException | RuntimeException e) {
                        CrashReporter.reportAndLog(e);
                    }
                }
            }
        }).start();
    }
}
