/*
 * Static helpers for the ad data layer that turn category names into AdManager.AdCategory values
 * and back into localized labels, and that check device state: launchable packages, screen
 * density, an active connection and Google Play services. The methods share no state and can be
 * called in any order, and each check that can fail returns a fallback value instead of throwing.
 */
package com.ixtelix.helpers.datamanager.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.google.android.gms.common.GoogleApiAvailability;

public class AppHelpers {


    // Maps a category name to its category by its position in the given names array.
    public static AdManager.AdCategory getCategory(String name, String[] names) {
        // Starts as null, so a null name, or one that matches no checked entry, returns null;
        // entry 0 of names is never compared, and names needs at least 13 entries once a name gets
        // past the earlier checks.
        AdManager.AdCategory adCategory = null;
        if (name != null) {
            if (name.equals(names[1])) {
                adCategory = AdManager.AdCategory.NEWS;
            } else if (name.equals(names[2])) {
                adCategory = AdManager.AdCategory.MEDIA;
            } else if (name.equals(names[3])) {
                adCategory = AdManager.AdCategory.BUSINESS;
            } else if (name.equals(names[4])) {
                adCategory = AdManager.AdCategory.TRAVEL;
            } else if (name.equals(names[5])) {
                // Both entry 5 and entry 11 yield LIFESTYLE, so two different names map to the
                // same category.
                adCategory = AdManager.AdCategory.LIFESTYLE;
            } else if (name.equals(names[6])) {
                adCategory = AdManager.AdCategory.SOCIAL;
            } else if (name.equals(names[7])) {
                adCategory = AdManager.AdCategory.ENTERTAINMENT;
            } else if (name.equals(names[8])) {
                adCategory = AdManager.AdCategory.PERSONALIZATION;
            } else if (name.equals(names[9])) {
                adCategory = AdManager.AdCategory.TOOLS;
            } else if (name.equals(names[10])) {
                adCategory = AdManager.AdCategory.PHOTOGRAPHY;
            } else if (name.equals(names[11])) {
                adCategory = AdManager.AdCategory.LIFESTYLE;
            } else if (name.equals(names[12])) {
                adCategory = AdManager.AdCategory.GAMES;
            }
        }
        return adCategory;
    }

    /**
     * Resolves each category to its string resource through the context; GENERAL and any value not
     * listed share the home label, and a null category throws NullPointerException at the switch.
     */
    public static String getCategoryLabel(Context context, AdManager.AdCategory category) {
        String home;
        switch (category) {
            case GENERAL:
                home = context.getString(R.string.home);
                break;
            case GAMES:
                home = context.getString(R.string.games);
                break;
            case SOCIAL:
                home = context.getString(R.string.social);
                break;
            case TOOLS:
                home = context.getString(R.string.tools);
                break;
            case PERSONALIZATION:
                home = context.getString(R.string.personalization);
                break;
            case ENTERTAINMENT:
                home = context.getString(R.string.entertainment);
                break;
            case LIFESTYLE:
                home = context.getString(R.string.lifestyle);
                break;
            case BUSINESS:
                home = context.getString(R.string.business);
                break;
            case TRAVEL:
                home = context.getString(R.string.travel);
                break;
            case MEDIA:
                home = context.getString(R.string.media);
                break;
            case NEWS:
                home = context.getString(R.string.news);
                break;
            case PHOTOGRAPHY:
                home = context.getString(R.string.photography);
                break;
            default:
                home = context.getString(R.string.home);
                break;
        }
        return home;
    }

    /**
     * True only when the package manager reports a launch intent for the package, meaning it has
     * an entry activity that can be started.
     */
    public static boolean hasLaunchIntent(PackageManager packageManager, String packageName) {
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    public static int getDensityDpi(Context context) {
        // Uses the context's display metrics when the context, its resources and the metrics are
        // all present; otherwise it falls back to the density stored in AppGridLayout, and to
        // DENSITY_HIGH (240 dpi) if that is 0. For example, a null context with a stored value of
        // 0 yields 240.
        return (context == null || context.getResources() == null || context.getResources().getDisplayMetrics() == null) ? (AppGridLayout.getDensityDpi() == 0) ? DisplayMetrics.DENSITY_HIGH : AppGridLayout.getDensityDpi() : context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // A null context or a missing service makes this line throw, and the catch turns that,
            // like any other exception, into false.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            // A result of 0 is ConnectionResult.SUCCESS, and any other status code counts as
            // unavailable.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                return true;
            }
            return false;
        } catch (NoSuchMethodError e) {
            CrashReporter.reportError(e);
            return true;
        } catch (IllegalStateException e2) {
            CrashReporter.report(e2);
            return true;
        }
    }

}
