/*
 * Wraps a StartApp native ad so it can be used as an AdItem, copying package name, title, image
 * URL and rating from the SDK details and leaving the URL null; AdItem.handleClick sends its
 * clicks back through these details.
 */
package com.ixtelix.helpers.datamanager.ads2;

import android.content.Context;

import com.ixtelix.helpers.datamanager.AdManager;
import com.startapp.android.publish.nativead.NativeAdDetails;

public class StartAppAdItem extends AdItem
{
    private NativeAdDetails details;

    public StartAppAdItem(NativeAdDetails details, AdManager.AdCategory ad)
    {
        super(details.getPackacgeName(), null, details.getTitle(), ad, details.getImageUrl(), details.getRating());
        this.details = details;
    }

    public NativeAdDetails getDetails()
    {
        return details;
    }

    public static void reportClick(Context context, StartAppAdItem adItem)
    {
        adItem.getDetails().sendClick(context);
    }
}
