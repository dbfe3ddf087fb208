// Stand-in for the Facebook Audience Network SDK (NativeAdView). render gives a plain template: the ad's
// title at the height of the requested type.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {

    public enum Type {
        HEIGHT_100(100), HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd ad, Type type) {
        return render(context, ad, type, null);
    }

    public static View render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attributes) {
        // Only the title is shown; the real template also shows the icon, body and call to action.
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
