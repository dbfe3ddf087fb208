// Stand-in for the Facebook Audience Network SDK: NativeAd under its obfuscated name ("no ad" unless
// a test calls NativeAd.setTestAd).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class i extends NativeAd implements a_2 {

    private d listener;

    public i(Context context, String placementId) {
        super(context, placementId);
    }

    /** setAdListener(AdListener) */
    public void a(d listener) {
        this.listener = listener;
    }

    /** loadAd() */
    public void c() {
        loadAd();
    }

    /** unregisterView() */
    public void u() {
        unregisterView();
    }

    /** getAdTitle() */
    public String l() {
        return getAdTitle();
    }

    /** getAdIcon() */
    public Image f() {
        return getAdIcon();
    }

    /** downloadAndDisplayImage(Image, ImageView) */
    public static void a(Image image, ImageView view) {
        downloadAndDisplayImage(image, view);
    }

    /** registerViewForInteraction(View) */
    public void a(View view) {
        registerViewForInteraction(view);
    }

    /** setOnTouchListener(View.OnTouchListener) */
    public void a(View.OnTouchListener touchListener) {
        setOnTouchListener(touchListener);
    }

    /** destroy() */
    @Override
    public void a() {
        destroy();
    }

    @Override
    void onLoaded() {
        if (listener != null) listener.a(this);
    }

    @Override
    void onFailed(c_2 error) {
        if (listener != null) listener.a(this, error);
    }

    @Override
    void onClicked() {
        if (listener != null) listener.b(this);
    }
}
