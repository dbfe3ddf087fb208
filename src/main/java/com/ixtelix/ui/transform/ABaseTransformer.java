/*
 * Shared page transformer that first resets every property a subclass might set, then fixes
 * translation and visibility, and only then calls onTransform, so each frame starts from a neutral
 * page.
 */
package com.ixtelix.ui.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: resets the page, cancels the pager's own slide unless paging is
 * enabled, hides pages that are fully off screen, then lets the subclass transform the page.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    /**
     * True keeps the pager's normal horizontal slide under the transformation.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // Moving the page back by its own offset holds it in place: width 1000 at position 0.5
        // gives -500.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
