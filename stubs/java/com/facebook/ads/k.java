// Stand-in for the Facebook Audience Network SDK: NativeAdView under its obfuscated name. render
// gives a plain template: the ad's title at the height of the requested type.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class k {

    /** NativeAdView.Type */
    public enum a_2 {
        HEIGHT_100(100), HEIGHT_300(300);

        final int height;

        a_2(int height) {
            this.height = height;
        }
    }

    /** render(Context, NativeAd, Type) */
    public static View a(Context context, i ad, a_2 type) {
        return a(context, ad, type, null);
    }

    /** render(Context, NativeAd, Type, NativeAdViewAttributes) */
    public static View a(Context context, i ad, a_2 type, l attributes) {
        TextView view = new TextView(context);
        view.setText(ad.getAdTitle());
        view.setMinHeight(Math.round(type.height * context.getResources().getDisplayMetrics().density));
        if (attributes != null) {
            view.setBackgroundColor(attributes.backgroundColor);
            view.setTextColor(attributes.titleColor);
        }
        return view;
    }
}
