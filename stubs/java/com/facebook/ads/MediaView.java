// Stand-in for the Facebook Audience Network SDK (MediaView): the stand-in's ads carry no media, so it
// shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoplay(boolean autoplay) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
