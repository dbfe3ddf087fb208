/*
 * Page transformer that turns each page about its vertical centre line by 30 degrees times its
 * offset, while keeping the pager's slide.
 */
package com.ixtelix.ui.transform.unused;

import android.view.View;

import com.ixtelix.ui.transform.ABaseTransformer;

/**
 * Tilts the pages around their vertical centre line like a tablet turned away, up to 30 degrees.
 */
public class TabletTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Position -0.5 gives 15 degrees, and 0.5 gives -15.
        final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
