/*
 * Holds one ad's package name, store URL, title, image URL, rating and the categories it belongs
 * to, and handles a click on it. The constructors all chain down to the five-argument list form,
 * and the single-category forms wrap their category in a new one-element list. handleClick logs
 * the placement event and advances a stored click counter. It then either passes the click to the
 * StartApp SDK for a StartAppAdItem, or opens the Play Store page named by the URL's id parameter.
 */
package com.ixtelix.helpers.datamanager.ads2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.utils.PreferenceStore;

import java.util.ArrayList;

public class AdItem
{
    private String packageName;
    private String url;
    private String title;
    private String imageUrl;
    private ArrayList<AdManager.AdCategory> sources;
    private float rating;

    public AdItem(String packageName, String url, String title, ArrayList<AdManager.AdCategory> sources, String imageUrl, float rating)
    {
        this(packageName, url, title, sources, imageUrl);
        this.rating = rating;
    }

    public AdItem(String packageName, String url, String title, AdManager.AdCategory source, String imageUrl, float rating)
    {
        this(packageName, url, title, source, imageUrl);
        this.rating = rating;
    }

    public AdItem(String packageName, String url, String title, final AdManager.AdCategory source, String imageUrl)
    {
        // Double-brace initialization: an anonymous ArrayList subclass whose instance initializer
        // adds the single category.
        this(packageName, url, title, new ArrayList<AdManager.AdCategory>()
        {
            {
                add(source);
            }
        }, imageUrl);
    }

    /**
     * Only this constructor assigns fields, so the forms without a rating leave it at 0.0f.
     */
    public AdItem(String packageName, String url, String title, ArrayList<AdManager.AdCategory> sources, String imageUrl)
    {
        this.packageName = packageName;
        this.sources = sources;
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public ArrayList<AdManager.AdCategory> getSources()
    {
        return sources;
    }

    public float getRating()
    {
        return rating;
    }

    public static void handleClick(final Context context, final AdItem adItem, AdManager.AdPlacement placement)
    {
        if (adItem == null)
            return;

        AppsFlyerLib.getInstance().trackEvent(context, placement.name(), null);

        // Count ad clicks; on the fourth click the user is reported as a loyal user
        int adClickCount = PreferenceStore.getIntPreference(R.string.key_ad_click, 0);
        // The stored count stops at 4. At 3, a click raises it to 4, fires the loyal-user event
        // and saves 4; every later click reads 4 and skips this block, so the event is sent once
        // per stored counter.
        if (adClickCount < 4)
        {
            adClickCount++;

            if (adClickCount == 4)
                AppsFlyerLib.getInstance().trackEvent(context, context.getResources().getString(R.string.is_loyal_user_ad_click), null);

            PreferenceStore.setPreference(R.string.key_ad_click, adClickCount);
        }

        // This check must come before the URL parsing, because StartAppAdItem passes a null URL to
        // its superclass.
        if (adItem instanceof StartAppAdItem)
        {
            StartAppAdItem.reportClick(context, (StartAppAdItem) adItem);
        } else
        {
            // Takes the text after the first "id=", e.g. a URL ending in "details?id=pkg.name"
            // yields "pkg.name"; the URL must contain "id=".
            String packageName = adItem.getUrl().split("id=")[1];
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + packageName));
            // Required because context need not be an Activity, and starting an activity from a
            // non-Activity context without this flag fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try
            {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                // Google Play application is unavailable, so redirect to the web version
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

}
